/*
 * Wraps a complete sweep map snapshot as an MQTT model tagged ENTIRE_SWEEP_MAP. Equality and
 * hashing are delegated entirely to that snapshot.
 */
package app.mqtt.model

import app.map2.MapSnapshot

class EntireSweepMapMqttModel(val map: MapSnapshot) : MqttModel(ModelType.ENTIRE_SWEEP_MAP) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntireSweepMapMqttModel) return false

        if (map != other.map) return false

        return true
    }

    override fun hashCode(): Int {
        return map.hashCode()
    }

    override fun toString(): String {
        return "EntireSweepMapMqttModel(map=$map)"
    }
}
