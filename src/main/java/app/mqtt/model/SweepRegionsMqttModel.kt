/*
 * Sweep-region list tagged SWEEP_REGION that keeps the parsed regions as received and also splits
 * them by id into first occurrences and repeats. fromJson parses a JSON array into RegionMqttModel
 * items. Equality and hash then use only the deduplicated list.
 */
package app.mqtt.model

import org.json.JSONArray

class SweepRegionsMqttModel(val rawRegions: ArrayList<RegionMqttModel>) :
    MqttModel(ModelType.SWEEP_REGION) {
    val uniqueRegions = ArrayList<RegionMqttModel>()
    val duplicateRegions = ArrayList<RegionMqttModel>()

    init{
        // Keeps the first region seen for each non-null id and moves later ones to
        // duplicateRegions. A region with a null id is always kept. For example, ids [A, B, A,
        // null, null] give unique [A, B, null, null] and duplicate [A].
        rawRegions.iterator().forEach { map ->
            if (!uniqueRegions.any { u ->
                    map.id != null && u.id == map.id
                }) {
                uniqueRegions.add(map)
            } else {
                duplicateRegions.add(map)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SweepRegionsMqttModel

        // Only uniqueRegions is compared, so models that differ only in their repeated regions are
        // equal.
        if (uniqueRegions != other.uniqueRegions) return false

        return true
    }

    override fun hashCode(): Int {
        return uniqueRegions.hashCode()
    }

    override fun toString(): String {
        // Prints rawRegions, which includes duplicates, unlike equals and hashCode.
        return "SweepRegionsMqttModel(rawRegions=$rawRegions)"
    }


    companion object {
        fun fromJson(json: JSONArray): SweepRegionsMqttModel {
            val regions =
                ArrayList<RegionMqttModel>()
            for (i in 0 until json.length()) {
                // getJSONObject throws if an element is not an object. Elements that parse rejects
                // with null are dropped silently.
                val region = RegionMqttModel.parse(json.getJSONObject(i))
                if (region != null) {
                    regions.add(region)
                }
            }
            return SweepRegionsMqttModel(regions)
        }
    }
}
