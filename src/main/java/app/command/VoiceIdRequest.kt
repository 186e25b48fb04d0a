/*
 * Wraps a voice id string in a single-key JSON object under voice_id.
 */
package app.command

import org.json.JSONObject

class VoiceIdRequest(val voiceId: String) : () -> Any {
    override fun invoke(): Any {
        return JSONObject().apply {
            put("voice_id", voiceId)
        }
    }
}
