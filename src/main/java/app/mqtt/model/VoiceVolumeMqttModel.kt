/*
 * Parses the volume report; without an integer "sound_volume_percent", parse returns null instead
 * of throwing.
 */
package app.mqtt.model

import org.json.JSONObject

/**
 * Volume report (60): `{"sound_volume_percent":n}`, as command 86 sets it.
 */
data class VoiceVolumeMqttModel(val volume: Int) : MqttModel(ModelType.VOICE_VOLUME) {

	companion object factory {

		fun parse(json: JSONObject): VoiceVolumeMqttModel? = try {
			VoiceVolumeMqttModel(json.getInt("sound_volume_percent"))
		} catch (e: Exception) {
			null
		}

	}

}
