/*
 * Common base for every MQTT message model, fixing its ModelType at construction.
 */
package app.mqtt.model

abstract class MqttModel(val type: ModelType)
