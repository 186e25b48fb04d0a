/*
 * Each invoke returns a new JSONObject pairing a fresh random UUID id with the query-smart-doors
 * command text.
 */
package app.command

import app.mqtt.model.DyeingMapCommand
import java.util.UUID
import org.json.JSONObject

object QuerySmartDoorsCommand : () -> Any {
    override fun invoke(): Any = JSONObject().apply {
        put("id", UUID.randomUUID().toString())
        put("command", DyeingMapCommand.QUERY_SMART_DOORS.commandText)
    }
}
