/*
 * Parses a Google Home service reply into a request id, a known command and a boolean outcome.
 */
package app.mqtt.model

import java.util.UUID
import org.json.JSONObject

data class GoogleHomeServiceMqttModel(

	val id: UUID,

	val command: GoogleHomeCommand?,

	val result: Boolean?

) : MqttModel(ModelType.GOOGLE_HOME_SERVICE) {

	companion object Factory {

		fun fromJson(json: JSONObject): GoogleHomeServiceMqttModel? {
			val uuid = json.optString("id", null) ?: return null
			// A missing or unrecognised command maps to a null command, not a failure.
			val command = json.optString("command")
			// optBoolean falls back to false, so result is never null here.
			val result = json.optBoolean("data")

			return GoogleHomeServiceMqttModel(
				id = UUID.fromString(uuid),
				command = GoogleHomeCommand.fromValue(command),
				result = result
			)
		}

	}

}
