/*
 * Wraps a decoded sweep direction in a SWEEP_DIRECTION model.
 */
package app.mqtt.model

data class SweepDirectionMqttModel(

    val direction: SweepDirection

) : MqttModel(ModelType.SWEEP_DIRECTION) {

    companion object Factory {

        /**
         * For example, code 2 gives NET, while code 3 gives null.
         */
        fun fromCode(code: Int): SweepDirectionMqttModel? {
            val value = SweepDirection.fromCode(code)?: return null

            return SweepDirectionMqttModel(direction = value)
        }

    }

}
