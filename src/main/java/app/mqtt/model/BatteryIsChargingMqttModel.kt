/*
 * Battery charging-state message tagged BATTERY_IS_CHARGING, whose equality and hash depend only
 * on the flag.
 */
package app.mqtt.model

class BatteryIsChargingMqttModel(val isCharging: Boolean) : MqttModel(ModelType.BATTERY_IS_CHARGING) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BatteryIsChargingMqttModel) return false
        return isCharging == other.isCharging
    }

    override fun hashCode(): Int {
        // Maps true to 1 and false to 0, so equal flags always hash equally.
        return if (isCharging) 1 else 0
    }

    override fun toString(): String {
        return "BatteryIsChargingMqttModel(isCharging=$isCharging)"
    }

}
