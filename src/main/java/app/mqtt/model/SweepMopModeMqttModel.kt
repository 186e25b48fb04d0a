/*
 * Sweep/mop mode message tagged SWEEP_MOP_MODE, wrapping one SweepType that is parsed from the
 * device_mode field.
 */
package app.mqtt.model

import org.json.JSONObject

class SweepMopModeMqttModel(val mode: SweepType) : MqttModel(ModelType.SWEEP_MOP_MODE) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SweepMopModeMqttModel) return false

        if (mode != other.mode) return false

        return true
    }

    override fun hashCode(): Int {
        return mode.hashCode()
    }

    override fun toString(): String {
        return "SweepMopModeMqttModel(mode=$mode)"
    }

    companion object {
        fun fromJson(json: JSONObject): SweepMopModeMqttModel? {
            // getInt throws if device_mode is absent or not numeric. A numeric code that SweepType
            // does not know returns null.
            val mode = SweepType.fromCode(json.getInt("device_mode"))?: return null
            return SweepMopModeMqttModel(mode)
        }
    }
}
