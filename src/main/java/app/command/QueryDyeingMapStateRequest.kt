/*
 * Builds a JSON command body asking for the current dyeing map state, with a new random id on each
 * invoke.
 */
package app.command

import app.mqtt.model.DyeingMapCommand
import java.util.UUID
import org.json.JSONObject

object QueryDyeingMapStateRequest : () -> Any {
    override fun invoke(): Any {
        val body = JSONObject().apply {
            put("id", UUID.randomUUID().toString())
            put("command", DyeingMapCommand.QUERY_DYEING_MAP_STATE.commandText)
        }
        return body
    }
}
