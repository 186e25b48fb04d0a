/*
 * Represents a smart pressurization request or reply, with an id plus result and value flags.
 */
package app.mqtt.model

import java.util.UUID
import org.json.JSONObject

data class SmartPressurizationMqttModel(

	val id: String,

	val result: Boolean?,

	val value: Boolean?

) : MqttModel(ModelType.SMART_PRESSURIZATION) {

	companion object Factory {

		fun fromJson(json: JSONObject): SmartPressurizationMqttModel? {
			// Any missing or mistyped key yields null rather than an exception.
			return try {
				SmartPressurizationMqttModel(
					id = json.getString("id"),
					result = json.getBoolean("result"),
					value = json.getBoolean("value")

				)
			} catch (e: Exception) {
				null
			}

		}

		/**
		 * Builds an outgoing model with a fresh random id and a null result, because no reply
		 * exists yet.
		 */
		fun createRandom(value: Boolean): SmartPressurizationMqttModel {
			return SmartPressurizationMqttModel(
				id = UUID.randomUUID().toString(),
				result = null,
				value = value
			)
		}

	}

}
