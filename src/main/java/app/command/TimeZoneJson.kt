/*
 * Each invoke puts the string fixed at construction into a new JSONObject, without validation.
 */
package app.command

import org.json.JSONObject

// Produces JSON: {"time_zone": "<zone>"}
class TimeZoneJson(private val timeZone: String) : () -> Any {
    override fun invoke(): Any {
        val json = JSONObject()
        json.put("time_zone", timeZone)
        return json
    }
}
