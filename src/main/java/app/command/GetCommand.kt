package app.command

import java.util.UUID
import org.json.JSONObject

// Simple GET (id + command only, UUID id)
object GetCommand : () -> Any {
    override fun invoke(): Any = JSONObject().apply {
        // The id is new on every invoke, so repeated calls send distinct requests.
        put("id", UUID.randomUUID().toString())
        put("command", "get")
    }
}
