/*
 * Carries one map grid: its origin, cell count, per-cell resolution, a timestamp and the raw cell
 * bytes, which MapCanvas reads row by row.
 */
package app.map2

import android.graphics.RectF

class MapSnapshot(
	val origin: MapPoint,
	val dimension: Size,
	val resolution: MapPoint,
	private val timestamp: Long,
	val data: ByteArray
) {

	/**
	 * World rectangle spanned by the grid; e.g. origin (1,2) and 10 by 20 cells at resolution .05
	 * give (1, 2, 1.5, 3).
	 */
	val bounds: RectF
		get() {
			val left = origin.x
			val top = origin.y
			val right = dimension.width * resolution.x + left
			val bottom = dimension.height * resolution.y + top
			return RectF(left, top, right, bottom)
		}

	/**
	 * The byte array is compared and hashed by content, so two snapshots with equal cells and
	 * equal fields are equal.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is MapSnapshot) return false
		if (origin != other.origin) return false
		if (dimension != other.dimension) return false
		if (resolution != other.resolution) return false
		if (timestamp != other.timestamp) return false
		if (!data.contentEquals(other.data)) return false
		return true
	}

	override fun hashCode(): Int {
		var result = origin.hashCode()
		result = 31 * result + dimension.hashCode()
		result = 31 * result + resolution.hashCode()
		result = 31 * result + timestamp.hashCode()
		result = 31 * result + data.contentHashCode()
		return result
	}

	override fun toString(): String {
		return "Map(origin=$origin, dimension=$dimension, resolution=$resolution, timestamp=$timestamp, data=${data.contentToString()})"
	}


}
