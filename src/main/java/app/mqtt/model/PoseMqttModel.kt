/*
 * Wraps a map Pose as a POSE model, delegating equality and hashing to the Pose itself.
 */
package app.mqtt.model

import app.map2.Pose

class PoseMqttModel(val pose: Pose) : MqttModel(ModelType.POSE) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PoseMqttModel) return false
        return if (pose != other.pose) false else true
    }

    override fun hashCode() = pose.hashCode()

    override fun toString(): String {
        return "PoseMqttModel(pose=$pose)"
    }
}
