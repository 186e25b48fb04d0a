/*
 * Holds three mutable float angles; equals compares yaw, roll and pitch with compareTo and
 * hashCode combines the same three, keeping the two consistent.
 */
package app.map2

class Rotation(var yaw: Float = 0f, var roll: Float = 0f, var pitch: Float = 0f) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Rotation) return false
		if (yaw.compareTo(other.yaw) != 0) return false
		if (roll.compareTo(other.roll) != 0) return false
		if (pitch.compareTo(other.pitch) != 0) return false
		return true
	}

	override fun hashCode(): Int {
		var result = yaw.hashCode()
		result = 31 * result + roll.hashCode()
		result = 31 * result + pitch.hashCode()
		return result
	}

	override fun toString(): String {
		return "Rotation(yaw=$yaw, roll=$roll, pitch=$pitch)"
	}
}
