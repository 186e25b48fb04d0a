/*
 * Each invoke builds a put request with a fresh random UUID id, nesting the mop mode code as {id,
 * command, param: {mop_mode}}.
 */
package app.command

import app.mqtt.model.MopMode
import java.util.UUID
import org.json.JSONObject

class SetMopModeCommand(private val mopMode: MopMode) : () -> Any {
    override fun invoke(): Any {
        val root = JSONObject()
        root.put("id", UUID.randomUUID().toString())
        root.put("command", "put")
        val param = JSONObject()
        param.put("mop_mode", mopMode.code)
        root.put("param", param)
        return root
    }
}
