/*
 * Each invoke builds a new JSONObject, so every GET request carries its own fresh random UUID id.
 */
package app.command

import app.mqtt.model.SmartAreaCommand
import java.util.UUID
import org.json.JSONObject

// Simple GET with SmartAreaCommand (UUID id)
object GetVerbCommand : () -> Any {
    override fun invoke(): Any = JSONObject().apply {
        put("id", UUID.randomUUID().toString())
        put("command", SmartAreaCommand.GET.commandText)
    }
}
