/*
 * Wraps a map snapshot in an MQTT model tagged SWEEP_MAP.
 */
package app.mqtt.model

import app.map2.MapSnapshot

data class SweepMapMqttModel(

    val map: MapSnapshot

) : MqttModel(ModelType.SWEEP_MAP)
