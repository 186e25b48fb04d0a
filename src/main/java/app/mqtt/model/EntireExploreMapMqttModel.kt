/*
 * Wraps a complete explore map snapshot as an MQTT model. Equality, hash and string form all rest
 * solely on the wrapped MapSnapshot.
 */
package app.mqtt.model

import app.map2.MapSnapshot

class EntireExploreMapMqttModel(val map: MapSnapshot) : MqttModel(ModelType.ENTIRE_EXPLORE_MAP) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntireExploreMapMqttModel) return false

        if (map != other.map) return false

        return true
    }

    override fun hashCode(): Int {
        return map.hashCode()
    }

    override fun toString(): String {
        return "EntireExploreMapMqttModel(map=$map)"
    }


}
