/*
 * Wraps a map snapshot in an MQTT model tagged EXPLORE_MAP.
 */
package app.mqtt.model

import app.map2.MapSnapshot

data class ExploreMapMqttModel(

	val map: MapSnapshot

) : MqttModel(ModelType.EXPLORE_MAP)
