/*
 * Holds a mutable three-float position; equals compares each axis with compareTo and hashCode
 * mixes the same three values, so the two stay consistent.
 */
package app.map2

class Location(var x: Float = .0f, var y: Float = .0f, var z: Float = .0f) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Location) return false
		if (x.compareTo(other.x) != 0) return false
		if (y.compareTo(other.y) != 0) return false
		if (z.compareTo(other.z) != 0) return false
		return true
	}

	override fun hashCode(): Int {
		var result = x.hashCode()
		result = 31 * result + y.hashCode()
		result = 31 * result + z.hashCode()
		return result
	}

	override fun toString(): String {
		return "Location(x=$x, y=$y, z=$z)"
	}


}
