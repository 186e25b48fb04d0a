/*
 * Wraps a map id string in a single-key JSON object under map_id.
 */
package app.command

import org.json.JSONObject

class MapIdRequest(val mapId: String) : () -> Any {
    override fun invoke(): Any {
        return JSONObject().apply {
            put("map_id", mapId)
        }
    }
}
