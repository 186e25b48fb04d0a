package app.command

import app.mqtt.model.RegionMqttModel
import org.json.JSONArray

// Produces a JSONArray of the regions' JSON objects.
class SweepAreaIdArrayJson(
    private val regions: Array<RegionMqttModel>
) : () -> Any {
    /**
     * Keeps input order; empty input yields an empty array, never null.
     */
    override fun invoke(): Any {
        val array = JSONArray()
        for (region in regions) {
            array.put(region.toJson())
        }
        return array
    }
}
