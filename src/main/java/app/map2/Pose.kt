/*
 * Pairs a Location with a Rotation and exposes only x, y and yaw directly. The six-float
 * constructor starts from the defaults, fills location with the first three values, then sets yaw,
 * roll and pitch in that order. Equality and hashing use both parts.
 */
package app.map2

class Pose(
	private val location: Location = Location(),
	private val rotation: Rotation = Rotation()
) {

	constructor(
		px: Float,
		py: Float,
		pz: Float,
		pa: Float,
		pr: Float,
		pp: Float
	) : this() {
		location.x = px
		location.y = py
		location.z = pz
		rotation.yaw = pa
		rotation.roll = pr
		rotation.pitch = pp
	}

	val x: Float get() = location.x

	val y: Float get() = location.y

	val yaw: Float get() = rotation.yaw

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Pose) return false
		if (location != other.location) return false
		if (rotation != other.rotation) return false
		return true
	}

	override fun hashCode(): Int {
		var result = location.hashCode()
		result = 31 * result + rotation.hashCode()
		return result
	}

	override fun toString(): String {
		return "Pose(location=$location, rotation=$rotation)"
	}

}
