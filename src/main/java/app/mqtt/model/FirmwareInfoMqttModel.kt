/*
 * Holds the device's reported current version, read from a JSON message.
 */
package app.mqtt.model

import org.json.JSONObject

data class FirmwareInfoMqttModel(

	val currentVersion: String

) : MqttModel(ModelType.FIRMWARE_INFO) {

	companion object Factory {

		fun fromJson(json: JSONObject): FirmwareInfoMqttModel? {
			// A missing "v" key gives null, so the whole model becomes null.
			val currentVersion = json.optString("v", null) ?: return null

			return FirmwareInfoMqttModel(currentVersion = currentVersion)
		}

	}

}
