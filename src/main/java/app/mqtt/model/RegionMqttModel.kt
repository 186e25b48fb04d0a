/*
 * Describes a map region: four corner points, a label, a RegionType, a radius and a number, with
 * an optional id. parse reads it from JSON and answers null for anything malformed, and toJson
 * writes it back out; SweepingRegionsMqttModel gathers parsed regions into its list. Equality and
 * hashing compare the points array by content.
 */
package app.mqtt.model

import app.map2.PointF
import org.json.JSONArray
import org.json.JSONObject

data class RegionMqttModel(
    val id: Int?,
    val label: String,
    val points: Array<PointF>,
    var type: RegionType,
    val radius: Float,
    val number: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as RegionMqttModel
        // Points are compared element by element with contentEquals, so the result rests on
        // PointF's own equals.
        return if (if (id != null) id != that.id else that.id != null) false else if (if (this.label != null) this.label != that.label else that.label != null) false else if (!points.contentEquals(that.points)) false else if (type !== that.type) false else if (radius != that.radius) false else if (number != that.number) false else true
    }

    override fun hashCode(): Int {
        var result = number
        result = 31 * result + label.hashCode()
        result = 31 * result + points.contentHashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + java.lang.Float.floatToIntBits(radius)
        // A null id adds nothing to the hash, leaving the value computed from the other fields.
        if (id != null) {
            result = 31 * result + id.toInt()
        }
        return result
    }

    override fun toString(): String {
        return "RegionMqttModel(id=$id, label=$label, points=${points.contentToString()}, type=$type, rad=$radius, number=$number)"
    }

    /**
     * number is not written, so parsing this output again gives number 0; id is written only when
     * it is set.
     */
    fun toJson(): JSONObject {
        val rJSON = JSONObject()

        rJSON.put("label", label)
        rJSON.put("rad", radius)
        rJSON.put("type", type.code)

        if (id != null) {
            rJSON.put("id", id.toInt())
        }

        val pAJSON = JSONArray()

        for (point in points) {
            val pointJSON = JSONObject()

            pointJSON.put("x", point.x)
            pointJSON.put("y", point.y)

            pAJSON.put(pointJSON)
        }

        rJSON.put("points", pAJSON)

        return rJSON
    }

    companion object {
        fun parse(json: JSONObject): RegionMqttModel? {
            try {
                // id is required here, so a region from parse always has a non-null id even though
                // the property allows null.
                val id = json.getInt("id")
                val label = json.getString("label")
                val type: RegionType = if (json.has("type")) {
                    // An unknown type code makes findByCode return null, and the !! then throws
                    // inside the try, so parse returns null.
                    RegionType.findByCode(json.getInt("type"))!!
                } else {
                    RegionType.SWEEP
                }
                val radius = json.getDouble("rad").toFloat()
                val number = if (json.has("number")) json.getInt("number") else 0

                val ptsJSON = json.getJSONArray("points")
                // Exactly four points are accepted; any other count returns null, and a point
                // missing x or y throws into the catch.
                val points = Array(4) { PointF(0f, 0f) }
                if (ptsJSON.length() != 4) {
                    return null
                }

                val p0 = ptsJSON.getJSONObject(0)
                points[0] = PointF(p0.getDouble("x").toFloat(), p0.getDouble("y").toFloat())

                val p1 = ptsJSON.getJSONObject(1)
                points[1] = PointF(p1.getDouble("x").toFloat(), p1.getDouble("y").toFloat())

                val p2 = ptsJSON.getJSONObject(2)
                points[2] = PointF(p2.getDouble("x").toFloat(), p2.getDouble("y").toFloat())

                val p3 = ptsJSON.getJSONObject(3)
                points[3] = PointF(p3.getDouble("x").toFloat(), p3.getDouble("y").toFloat())

                return RegionMqttModel(id, label, points, type, radius, number)
            } catch (exception: Exception) {
                return null
            }
        }
    }
}
