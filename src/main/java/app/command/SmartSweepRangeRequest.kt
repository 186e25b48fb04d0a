/*
 * Packs the enable flag and the start and end time strings into JSON under the keys enable, s and
 * e.
 */
package app.command

import org.json.JSONObject

class SmartSweepRangeRequest(val enabled: Boolean, val startTime: String, val endTime: String) :
    () -> Any {
    override fun invoke(): Any {
        val body = JSONObject().apply {
            put("enable", enabled)
            put("s", startTime)
            put("e", endTime)
        }
        return body
    }
}
