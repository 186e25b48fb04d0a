/*
 * Holds a mutable pair of floats. xCoordinate and yCoordinate read and write the same x and y,
 * equals compares both with !=, and toString labels the value PointF.
 */
package app.map2

data class MapPoint(
	var x: Float = .0f,
	var y: Float = .0f
) {

	var xCoordinate: Float
		get() = x
		set(value) { x = value }

	var yCoordinate: Float
		get() = y
		set(value) { y = value }

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		other as MapPoint
		if (x != other.x) return false
		if (y != other.y) return false
		return true
	}

	override fun hashCode(): Int {
		var result = x.hashCode()
		result = 31 * result + y.hashCode()
		return result
	}

	override fun toString(): String {
		return "PointF(x=$x, y=$y)"
	}

}
