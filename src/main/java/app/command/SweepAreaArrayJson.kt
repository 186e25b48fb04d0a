package app.command

import app.mqtt.model.RegionMqttModel
import org.json.JSONArray
import org.json.JSONObject

// Produces a JSONArray of {"id": ..., "number": ...} objects, skipping regions without an id.
class SweepAreaArrayJson(private val regions: Array<RegionMqttModel>) : () -> Any {
    override fun invoke(): Any {
        val array = JSONArray()
        // Input order is kept. Empty input, or every id null, yields an empty array.
        for (region in regions) {
            val id = region.id
            if (id != null) {
                val obj = JSONObject()
                obj.put("id", id)
                obj.put("number", region.number)
                array.put(obj)
            }
        }
        return array
    }
}
