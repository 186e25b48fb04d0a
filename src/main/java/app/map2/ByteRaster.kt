/*
 * Keeps a growable block of byte cells in row-major order, placed at the integer coordinates given
 * by area. The first write adopts its block as the whole area. Later writes grow area to the union
 * with the new block and then copy it in. read and getCell look cells up, and any cell outside
 * area reads as 0; every copy goes through copyRegion.
 */
package app.map2

import android.annotation.SuppressLint
import android.graphics.Point
import android.graphics.Rect
import kotlin.math.abs

class ByteRaster {
	var data = ByteArray(0)
		private set
	private val area = Rect(0, 0, 0, 0)

	/**
	 * Enlarges the raster so it also covers rect; e.g. area (0,0,4,4) and rect (-2,0,2,4) give the
	 * union (-2,0,4,4), a new 24-byte array with the old cells placed at offset (2,0).
	 */
	private fun grow(rect: Rect) {
		val union = Rect(rect)
		union.union(area)

		if (union == area) return

		val next = ByteArray(abs(union.width() * union.height()))
		copyRegion(
				next,
				union,
				data,
				area,
				Point(area.left - union.left, area.top - union.top),
				Point(0, 0),
				Point(area.width(), area.height())
		)
		area.set(union)
		data = next
	}

	/**
	 * Copies a size-sized block from source at sourceOffset to target at targetOffset, both
	 * offsets local to their own arrays; a negative source offset is trimmed off the front of the
	 * block, the block is clipped to both arrays, and each row advances by that array's own width.
	 */
	@SuppressLint("CheckResult")
	private fun copyRegion(target: ByteArray, targetBounds: Rect,
						   source: ByteArray, sourceBounds: Rect,
						   targetOffset: Point, sourceOffset: Point, size: Point) {
		var off = targetOffset
		var other = sourceOffset
		var dim = size
		if (other.x < 0) {
			dim.x += other.x
			off.x -= other.x
			other.x = 0
		}
		if (other.y < 0) {
			dim.y += other.y
			off.y -= other.y
			other.y = 0
		}
		val sourceRegion = Rect(other.x, other.y,
								dim.x + other.x,
								dim.y + other.y)
		val targetRegion = Rect(off.x, off.y, dim.x + off.x, dim.y + off.y)
		if (!sourceRegion.intersect(Rect(0, 0, sourceBounds.width(), sourceBounds.height()))) return
		if (!targetRegion.intersect(Rect(0, 0, targetBounds.width(), targetBounds.height()))) return
		dim.x =
				if (sourceRegion.width() < targetRegion.width()) sourceRegion.width() else targetRegion.width()
		dim.y =
				if (sourceRegion.height() < targetRegion.height()) sourceRegion.height() else targetRegion.height()
		off = Point(targetRegion.left, targetRegion.top)
		other = Point(sourceRegion.left, sourceRegion.top)
		if (dim.x <= 0 || dim.y <= 0) return
		var targetIndex = off.y * targetBounds.width() + off.x
		var sourceIndex = other.y * sourceBounds.width() + other.x
		try {
			for (i in 0 until dim.y) {
				System.arraycopy(source, sourceIndex, target, targetIndex, dim.x)
				targetIndex += targetBounds.width()
				sourceIndex += sourceBounds.width()
			}
		} catch (ignored: Exception) {
		}
	}

	fun clear() {
		area.setEmpty()
		data = ByteArray(0)
	}

	/**
	 * Cells of field outside area stay 0; e.g. area (0,0,10,10) and field (-2,3,3,5) copy area
	 * columns 0..2 of rows 3 and 4 into target columns 2..4.
	 */
	fun read(field: Rect): ByteArray {
		val data = ByteArray(field.width() * field.height())
		copyRegion(
				data,
				field,
				this.data,
				area,
				Point(0, 0),
				Point(field.left - area.left, field.top - area.top),
				Point(field.width(), field.height())
		)
		return data
	}

	fun getCell(x: Int, y: Int): Byte {
		if (!area.contains(x, y)) {
			return 0
		}
		val column = x - area.left
		val row = y - area.top
		val index = row * area.width() + column
		return data[index]
	}

	val bounds: Rect
		get() = Rect(area)

	val isEmpty: Boolean
		get() = data.isEmpty()

	fun write(field: Rect, data: ByteArray) {
		if (this.data.isEmpty()) {
			area.set(field.left, field.top, field.right, field.bottom)
			this.data = data.copyOf()
		} else {
			grow(field)
			copyRegion(
					this.data,
					area,
					data,
					field,
					Point(field.left - area.left, field.top - area.top),
					Point(0, 0),
					Point(field.width(), field.height())
			)
		}
	}

}
