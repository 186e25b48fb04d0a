/*
 * Each invoke builds a new JSONObject with a fresh random UUID id and the calc-dyeing-map command
 * text.
 */
package app.command

import app.mqtt.model.DyeingMapCommand
import java.util.UUID
import org.json.JSONObject

// CalcDyeingMap (id + command only, UUID id)
object CalcDyeingMapCommand : () -> Any {
    override fun invoke(): Any = JSONObject().apply {
        put("id", UUID.randomUUID().toString())
        put("command", DyeingMapCommand.CALC_DYEING_MAP.commandText)
    }
}
