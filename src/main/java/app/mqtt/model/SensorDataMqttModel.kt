package app.mqtt.model

/**
 * One entry of the sensor self-check report: `{"id","type","mask"}`.
 */
data class SensorDataMqttModel(val id: Int, val type: String, val mask: Boolean)
