/*
 * Each invoke returns a new JSONObject pairing a fresh random UUID id with the
 * require-dyeing-map-data command text.
 */
package app.command

import app.mqtt.model.DyeingMapCommand
import java.util.UUID
import org.json.JSONObject

object RequireDyeingMapDataCommand : () -> Any {
    override fun invoke(): Any = JSONObject().apply {
        put("id", UUID.randomUUID().toString())
        put("command", DyeingMapCommand.REQUIRE_DYEING_MAP_DATA.commandText)
    }
}
