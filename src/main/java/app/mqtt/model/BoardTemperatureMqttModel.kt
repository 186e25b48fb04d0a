/*
 * Board temperature message tagged BOARD_TEMPERATURE, compared and hashed by its Double value
 * alone.
 */
package app.mqtt.model

class BoardTemperatureMqttModel(val temperature : Double) : MqttModel(ModelType.BOARD_TEMPERATURE) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoardTemperatureMqttModel) return false

        // Double.compareTo treats NaN as equal to itself and orders -0.0 below 0.0, which matches
        // Double.hashCode.
        if (temperature.compareTo(other.temperature) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        return temperature.hashCode()
    }

    override fun toString(): String {
        return "BoardTemperatureMqttModel(temperature=$temperature)"
    }
}
