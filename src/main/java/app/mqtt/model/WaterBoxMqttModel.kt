package app.mqtt.model

/**
 * Water-box switch report (62).
 */
data class WaterBoxMqttModel(val on: Boolean) : MqttModel(ModelType.WATER_BOX_ON)
