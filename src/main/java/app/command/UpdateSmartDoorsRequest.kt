/*
 * Builds the command body that sends smart door lines: a new random id, the update command text,
 * and a param object holding the lines under smart_doors.
 */
package app.command

import app.map2.Line
import app.mqtt.model.DyeingMapCommand
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class UpdateSmartDoorsRequest(val lines: List<Line>) : () -> Any {

    override fun invoke(): Any {
        val body = JSONObject().apply {
            put("id", UUID.randomUUID().toString())
            put("command", DyeingMapCommand.UPDATE_SMART_DOORS.commandText)
            val param = JSONObject().apply {
                // Uses the same point-pair layout as SmartDoorsArrayProvider, in list order: a
                // line from (1,2) to (3,4) becomes [[1,2],[3,4]].
                val smart_doors = JSONArray().apply {
                    lines.forEach {
                        put(JSONArray().apply {
                            put(JSONArray().apply {
                                put(it.startX)
                                put(it.startY)
                            })
                            put(JSONArray().apply {
                                put(it.endX)
                                put(it.endY)
                            })
                        })
                    }
                }
                put("smart_doors", smart_doors)
            }
            // Resulting shape is {id, command, param: {smart_doors: [...]}}; an empty list still
            // sends an empty smart_doors array.
            put("param", param)
        }
        return body
    }
}
