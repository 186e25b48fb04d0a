package app.command

import app.mqtt.model.RegionMqttModel
import org.json.JSONArray

// Produces a JSONArray of the region ids, skipping regions without an id.
class IntArrayBuilder(private val sweepAreaIds: Array<RegionMqttModel>) : () -> Any {
    override fun invoke(): Any {
        val array = JSONArray()
        // Input order is kept, but skipped regions make the array shorter than the input.
        for (sweepArea in sweepAreaIds) {
            val id = sweepArea.id
            if (id != null) {
                array.put(id)
            }
        }
        return array
    }
}
