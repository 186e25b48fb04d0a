/*
 * Plain holder of an optional id and a count, not an MqttModel.
 */
package app.mqtt.model

data class SmartSweepModel(

	val id: Int?,

	val number: Int

)
