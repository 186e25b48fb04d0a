/*
 * Holds the list of regions reported for sweeping, parsed from a JSON array of region objects.
 * Equality and hashing defer to the list, and so to the content-based equals of each
 * RegionMqttModel.
 */
package app.mqtt.model

import org.json.JSONArray
import org.json.JSONException

class SweepingRegionsMqttModel(val regions: List<RegionMqttModel>) : MqttModel(ModelType.SWEEPING_REGION) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as SweepingRegionsMqttModel
        return if (if (regions != null) regions != that.regions else that.regions != null) false else true
    }

    override fun hashCode() = regions.hashCode()

    override fun toString(): String {
        return "SweepingRegionsMqttModel(regions=$regions)"
    }

    companion object {
        @Throws(JSONException::class)
        fun parse(json: JSONArray): SweepingRegionsMqttModel {
            val regions: MutableList<RegionMqttModel> = ArrayList()

            for (i in 0 until json.length()) {
                val pJson = json.getJSONObject(i)
                // A region that fails to parse is left out silently, so the result may hold fewer
                // regions than the array; an element that is not an object throws JSONException
                // instead.
                val region = RegionMqttModel.parse(pJson)

                if (region != null) {
                    regions.add(region)
                }
            }

            return SweepingRegionsMqttModel(regions)
        }
    }
}
