/*
 * Each invoke wraps the Int fixed at construction in a new JSONObject; no clamping to 0–100 is
 * applied.
 */
package app.command

import org.json.JSONObject

// Produces JSON: {"sound_volume_percent": <volume>}
class SoundVolumeJson(private val soundVolumePercent: Int) : () -> Any {
    override fun invoke(): Any {
        val json = JSONObject()
        json.put("sound_volume_percent", soundVolumePercent)
        return json
    }
}
