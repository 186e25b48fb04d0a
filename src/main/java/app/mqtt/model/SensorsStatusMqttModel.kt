package app.mqtt.model

/**
 * Sensor self-check report (59): `{"sensor_status":[{id, type, mask}]}`.
 */
data class SensorsStatusMqttModel(val sensors: List<SensorDataMqttModel>) : MqttModel(ModelType.SENSORS_STATUS)
