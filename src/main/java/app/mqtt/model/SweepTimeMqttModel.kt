/*
 * Sweep-time message tagged SWEEP_TIME, holding a mutable Float that equals and hashCode both use.
 */
package app.mqtt.model

class SweepTimeMqttModel(var sweepTime : Float) : MqttModel(ModelType.SWEEP_TIME) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SweepTimeMqttModel) return false

        // compareTo gives NaN-equals-NaN semantics consistent with Float.hashCode.
        if (sweepTime.compareTo(other.sweepTime) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        return sweepTime.hashCode()
    }

    override fun toString(): String {
        return "SweepTimeMqttModel(sweepTime=$sweepTime)"
    }


}
