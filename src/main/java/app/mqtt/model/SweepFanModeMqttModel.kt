/*
 * Wraps a decoded fan mode in a SWEEP_FAN_MODE model.
 */
package app.mqtt.model

data class SweepFanModeMqttModel(

    val mode: FanMode

) : MqttModel(ModelType.SWEEP_FAN_MODE) {

    companion object Factory {

        /**
         * For example, code 4 gives INHERIT, while code 5 gives null.
         */
        fun fromMode(code: Int): SweepFanModeMqttModel? {
            val value = FanMode.fromCode(code)?: return null

            return SweepFanModeMqttModel(mode = value)
        }

    }

}
