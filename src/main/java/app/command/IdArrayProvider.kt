/*
 * Serializes each RegionMqttModel, in array order, into a JSON array through its own toJson; an
 * empty array yields an empty JSON array.
 */
package app.command

import app.mqtt.model.RegionMqttModel
import org.json.JSONArray

class IdArrayProvider(val idArray: Array<RegionMqttModel>) : () -> Any {
    override fun invoke(): Any {
        val jsonArray = JSONArray()
        idArray.forEach {
            jsonArray.put(it.toJson())
        }
        return jsonArray
    }
}
