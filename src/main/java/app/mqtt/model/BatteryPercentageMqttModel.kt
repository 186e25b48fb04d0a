/*
 * Battery percentage message tagged BATTERY_PERCENTAGE, whose equality and hash use only the
 * integer percentage.
 */
package app.mqtt.model

class BatteryPercentageMqttModel(val percentage: Int) : MqttModel(ModelType.BATTERY_PERCENTAGE) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BatteryPercentageMqttModel) return false

        if (percentage != other.percentage) return false

        return true
    }

    override fun hashCode(): Int {
        // The percentage itself is the hash, so for example 80 hashes to 80.
        return percentage
    }

    override fun toString(): String {
        return "BatteryPercentageMqttModel(percentage=$percentage)"
    }
}
