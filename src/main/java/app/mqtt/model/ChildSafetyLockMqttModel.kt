/*
 * Wraps the child safety lock flag as a CHILD_SAFETY_LOCK model; two instances are equal exactly
 * when their flags match, and true hashes to 1, false to 0.
 */
package app.mqtt.model

class ChildSafetyLockMqttModel(val lock: Boolean) : MqttModel(ModelType.CHILD_SAFETY_LOCK) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChildSafetyLockMqttModel) return false
        return if (lock != other.lock) false else true
    }

    override fun hashCode() = if (lock) 1 else 0

    override fun toString(): String {
        return "ChildSafetyLockMqttModel(isLock=$lock)"
    }
}
