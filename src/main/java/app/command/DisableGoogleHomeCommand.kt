/*
 * Each invoke returns a new JSONObject pairing a fresh random UUID id with the disable-Google-Home
 * command value.
 */
package app.command

import app.mqtt.model.GoogleHomeCommand
import java.util.UUID
import org.json.JSONObject

object DisableGoogleHomeCommand : () -> Any {
    override fun invoke(): Any = JSONObject().apply {
        put("id", UUID.randomUUID().toString())
        put("command", GoogleHomeCommand.DISABLE_GOOGLE_HOME.value)
    }
}
