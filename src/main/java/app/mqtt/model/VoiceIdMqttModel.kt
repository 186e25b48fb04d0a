/*
 * Wraps a device voice identifier as a DEVICE_VOICE_ID model, compared and hashed by the id
 * string.
 */
package app.mqtt.model

import org.json.JSONObject

class VoiceIdMqttModel(val voiceId: String) : MqttModel(ModelType.DEVICE_VOICE_ID) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VoiceIdMqttModel) return false
        return if (voiceId != other.voiceId) false else true
    }

    override fun hashCode() = voiceId.hashCode()

    override fun toString(): String {
        return "VoiceIdMqttModel(voiceId=$voiceId)"
    }

    companion object {
        fun parse(json: JSONObject): VoiceIdMqttModel? {
            try {
                // A missing voice_id key throws JSONException, which the catch absorbs so parse
                // returns null.
                val voiceId = json.getString("voice_id")
                return VoiceIdMqttModel(voiceId)
            } catch (e: Exception) {
            }

            return null
        }
    }
}
