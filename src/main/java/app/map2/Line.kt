/*
 * Holds a segment between two mutable MapPoints and reads their coordinates through flat getters.
 */
package app.map2

data class Line(
	val segmentId: Int = 0,
	var startPoint: MapPoint = MapPoint(0f, 0f),
	var endPoint: MapPoint = MapPoint(0f, 0f)
) {
	val startX: Float
		get() = startPoint.x
	val startY: Float
		get() = startPoint.y
	val endX: Float
		get() = endPoint.x
	val endY: Float
		get() = endPoint.y

	// Lines are equal when their end points match; the segment id is not compared.
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		other as Line
		if (startPoint != other.startPoint) return false
		if (endPoint != other.endPoint) return false
		return true
	}

	/**
	 * Built from the same two points that equals compares, so equal lines hash alike; because the
	 * points are vars, changing one alters the hash of a stored line.
	 */
	override fun hashCode(): Int {
		var result = startPoint.hashCode()
		result = 31 * result + endPoint.hashCode()
		return result
	}

}
