/*
 * Builds a JSON command body that switches the dyeing map on or off, tagged with a random id.
 */
package app.command

import app.mqtt.model.DyeingMapCommand
import java.util.UUID
import org.json.JSONObject

class DyeingMapToggleRequest(val enabled: Boolean) : () -> Any {
    override fun invoke(): Any {
        val body = JSONObject().apply {
            // Each invoke draws a new id, so two calls on one instance produce different bodies.
            put("id", UUID.randomUUID().toString())
            val command =
                if (enabled) DyeingMapCommand.ENABLE_DYEING_MAP else DyeingMapCommand.DISABLE_DYEING_MAP
            put("command", command.commandText)
        }
        return body
    }
}
