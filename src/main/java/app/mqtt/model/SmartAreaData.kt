/*
 * Holds one smart area's label, cleaning settings and center point, and converts it to and from
 * the JSON used in smart area MQTT messages. parse builds an instance from an incoming object,
 * while toJson writes back only id, label and the three mode codes. areaCenter is read by parse
 * but never written by toJson. count, cleanOrder and showOrder are set by neither, so parsed
 * instances always start with their defaults.
 */
package app.mqtt.model

import app.map2.PointF
import org.json.JSONException
import org.json.JSONObject

/**
 * Smart area property data model.
 *
 * Record of area label, cleaning strategy (vacuum strength, mop mode, cleaning times), etc.
 */
data class SmartAreaData(
    val id: Int,  // smartArea ID
    var label: String, // Area alias
    var cleanMode: CleaningMode,  // Cleaning strategy
    var sweepMode: FanMode,  // Suction strength
    var mopMode: MopMode,  // Mop mode
    val areaCenter: PointF, // Map center point position
    var count: Int = 0, // Number of cleanings
    var cleanOrder: Int = 0,    // Cleaning order
    var showOrder: Boolean = false    // Whether to display cleaning order
) {
    /**
     * The output omits areaCenter, count, cleanOrder and showOrder. Feeding it back through parse
     * restores the three counters to their defaults and reads the center as NaN coordinates.
     */
    @Throws(JSONException::class)
    fun toJson() = JSONObject().also { json ->
        json.put("id", id)
        json.put("label", label)
        json.put("clean_mode", cleanMode.code)
        json.put("sweep_mode", sweepMode.code)
        json.put("mop_mode", mopMode.code)
    }

    companion object {
        fun parse(json: JSONObject): SmartAreaData? = try {
            // Only id and label are required keys. The mode fields default to 0 through optInt,
            // and each must still map to a known code, otherwise parse returns null.
            if (!json.has("id") || !json.has("label")) {
                null
            } else {
                val id: Int = json.getInt("id")
                val label: String = json.getString("label")
                val cleanMode = CleaningMode.factory.fromCode(json.optInt("clean_mode")) ?: return null
                val sweepMode = FanMode.FACTORY.fromCode(json.optInt("sweep_mode")) ?: return null
                val mopMode = MopMode.FACTORY.fromCode(json.optInt("mop_mode")) ?: return null
                // A missing center coordinate becomes NaN through optDouble instead of failing the
                // parse.
                val x: Float = json.optDouble("central_point_x").toFloat()
                val y: Float = json.optDouble("central_point_y").toFloat()
                val point = PointF(x, y)
                SmartAreaData(
                    id,
                    label,
                    cleanMode,
                    sweepMode,
                    mopMode,
                    point
                )
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Compares all nine properties, including the mutable ones. An instance changed after being
     * added to a hash set or used as a map key may no longer be found there.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SmartAreaData) return false

        if (id != other.id) return false
        if (label != other.label) return false
        if (cleanMode != other.cleanMode) return false
        if (sweepMode != other.sweepMode) return false
        if (mopMode != other.mopMode) return false
        if (areaCenter != other.areaCenter) return false
        if (count != other.count) return false
        if (cleanOrder != other.cleanOrder) return false
        if (showOrder != other.showOrder) return false

        return true
    }

    /**
     * The hash mixes the same nine properties as equals with a 31 multiplier. Int fields are added
     * directly, and showOrder contributes 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + label.hashCode()
        result = 31 * result + cleanMode.hashCode()
        result = 31 * result + sweepMode.hashCode()
        result = 31 * result + mopMode.hashCode()
        result = 31 * result + areaCenter.hashCode()
        result = 31 * result + count
        result = 31 * result + cleanOrder
        result = 31 * result + if (showOrder) 1 else 0
        return result
    }

    override fun toString(): String {
        return "SmartAreaPropertyDataMqttModel(id=$id, label=$label, cleanMode=$cleanMode, " +
                "sweepMode=$sweepMode, mopMode=$mopMode, areaCenter=$areaCenter, count=$count, " +
                "cleanOrder=$cleanOrder, showOrder=$showOrder)"
    }
}
