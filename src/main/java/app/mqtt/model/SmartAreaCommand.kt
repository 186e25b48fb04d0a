package app.mqtt.model

/** MQTT command to get or set smart area data. */
enum class SmartAreaCommand(val commandText: String) {
    GET("get"),
    PUT("put");

    companion object {
        /**
         * Case-sensitive lookup on the wire text. Any other text yields null.
         */
        fun fromValue(value: String): SmartAreaCommand? = entries.firstOrNull { it.commandText == value }
    }
}
