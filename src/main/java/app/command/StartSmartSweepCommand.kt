/*
 * Each invoke builds a start-smart-sweep request with a fresh random UUID id and a param object
 * whose sweep_areas array holds one {id, number} object per area.
 */
package app.command

import app.mqtt.model.DyeingMapCommand
import app.mqtt.model.SmartSweepModel
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class StartSmartSweepCommand(private val sweepAreas: ArrayList<SmartSweepModel>) : () -> Any {
    override fun invoke(): Any {
        val root = JSONObject()
        root.put("id", UUID.randomUUID().toString())
        root.put("command", DyeingMapCommand.START_SMART_SWEEP.commandText)
        val param = JSONObject()
        val array = JSONArray()
        for (area in sweepAreas) {
            val areaId = area.id
            // Areas with a null id are dropped, so three areas with one null id yield two items,
            // and an empty list still sends an empty array.
            if (areaId != null) {
                val item = JSONObject()
                item.put("id", areaId)
                item.put("number", area.number)
                array.put(item)
            }
        }
        param.put("sweep_areas", array)
        root.put("param", param)
        return root
    }
}
