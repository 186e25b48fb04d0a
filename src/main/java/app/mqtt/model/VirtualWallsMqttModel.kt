/*
 * Holds virtual walls as a list of Line segments parsed from a JSON array, where each wall is a
 * pair of [x, y] arrays. Equality and hashing defer to the list of lines.
 */
package app.mqtt.model

import app.map2.Line
import app.map2.PointF
import org.json.JSONArray
import org.json.JSONException

class VirtualWallsMqttModel(val points: ArrayList<Line>) : MqttModel(ModelType.VIRTUAL_WALLS) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as VirtualWallsMqttModel
        return if (if (points != null) points != that.points else that.points != null) false else true
    }

    override fun hashCode() = points.hashCode()

    override fun toString(): String {
        return "VirtualWallsMqttModel(points=$points)"
    }

    companion object {
        @Throws(JSONException::class)
        fun parse(json: JSONArray): VirtualWallsMqttModel {
            val lines = ArrayList<Line>()

            for (i in 0 until json.length()) {
                // A fresh Line for each entry means a wall that fails halfway is never added with
                // partial data.
                val line = Line()
                val jP = json.getJSONArray(i)

                // Entries without exactly two endpoints are skipped, and bad coordinates inside a
                // pair are swallowed by the catch; only an entry that is not an array throws out
                // of parse.
                if (jP.length() == 2) {
                    try {
                        val jR1 = jP.getJSONArray(0)
                        val jR2 = jP.getJSONArray(1)

                        line.startPoint = PointF(jR1.getDouble(0).toFloat(), jR1.getDouble(1).toFloat())
                        line.endPoint = PointF(jR2.getDouble(0).toFloat(), jR2.getDouble(1).toFloat())

                        lines.add(line)
                    } catch (e: Exception) {
                    }
                }
            }

            return VirtualWallsMqttModel(lines)
        }
    }
}
