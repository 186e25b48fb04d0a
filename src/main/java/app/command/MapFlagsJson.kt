/*
 * Both flags are fixed at construction, so every invoke yields an equal but newly allocated
 * JSONObject.
 */
package app.command

import org.json.JSONObject

// Builds {"e_map": ..., "s_map": ...}.
class MapFlagsJson(private val eMap: Boolean, private val sMap: Boolean) : () -> Any {
    override fun invoke(): Any {
        val json = JSONObject()
        json.put("e_map", eMap)
        json.put("s_map", sMap)
        return json
    }
}
