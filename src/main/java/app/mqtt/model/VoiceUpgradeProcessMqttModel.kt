/*
 * Parses voice-pack download progress into status, total and current counts.
 */
package app.mqtt.model

import org.json.JSONObject

/**
 * Voice-pack download progress (55), keyed like FIRMWARE_PROCESS: `{"s":status,"t":total,"c":current}`.
 * Status 4 means done.
 */
data class VoiceUpgradeProcessMqttModel(

	val status: Int,

	val total: Int,

	val current: Int

) : MqttModel(ModelType.VOICE_UPGRADE_PROCESS) {

	companion object factory {

		fun parse(json: JSONObject): VoiceUpgradeProcessMqttModel? = try {
			// Only "s" is required; a missing "t" or "c" reads as 0.
			VoiceUpgradeProcessMqttModel(json.getInt("s"), json.optInt("t"), json.optInt("c"))
		} catch (e: Exception) {
			null
		}

	}

}
