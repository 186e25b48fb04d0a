/*
 * Builds one byte grid from MapSnapshot updates and converts between world coordinates and cell
 * coordinates. Origin and scale come from the first snapshot applied to an empty raster and are
 * kept until clear empties it. Cell y runs against world y: worldToCell negates it and subtracts
 * 1, and cellToWorld undoes that. For the same reason, update writes each snapshot's first data
 * row at the bottom of its region.
 */
package app.map2

import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.roundToInt

class MapCanvas {
    private val raster = ByteRaster()
    var scale = MapPoint(.05f, .05f)
        private set

    private var origin = MapPoint(.0f, .0f)
    val bounds: RectF
        get() {
            val p = cellToWorldSize(raster.bounds.width(), raster.bounds.height())
            return RectF(
                    origin.x,
                    origin.y,
                    origin.x + p.x,
                    origin.y + p.y)
        }

    val size: Point
        get() = Point(raster.bounds.width(), raster.bounds.height())

    val field: Rect
        get() = raster.bounds

    // Midpoint of the occupied cells, offset from the origin.
    val centroid: MapPoint
        get() {
            // x_min is the smallest column holding a nonzero cell, y_min and y_max are the first
            // and last rows holding one, and x_max grows to the column of any empty cell seen
            // after the first occupied one. With no occupied cells all four stay -1, which gives
            // origin minus one scale step.
            @Suppress("LocalVariableName") var x_min = -1
            @Suppress("LocalVariableName") var x_max = -1
            @Suppress("LocalVariableName") var y_min = -1
            @Suppress("LocalVariableName") var y_max = -1
            var occupied = false
            var x = 0
            var y = 0
            for (i in raster.data.indices) {
                val cell = raster.data[i]
                if (cell != 0.toByte()) {
                    if (x_min == -1) {
                        x_min = x
                        x_max = x_min
                    } else {
                        if (x < x_min) x_min = x
                    }
                    if (y_min == -1) {
                        y_min = y
                        y_max = y_min
                    } else {
                        y_max = y
                    }
                    occupied = true
                } else {
                    if (occupied && x_max < x) x_max = x
                }
                x++
                if ((i + 1) % size.x == 0) {
                    y++
                    x = 0
                }
            }
            val w = (x_max + x_min) * scale.x / 2f
            val h = (y_max + y_min) * scale.y / 2f
            return MapPoint(origin.x + w, origin.y + h)
        }

    /**
     * Only update locks the canvas; the reads below do not take the lock.
     */
    @Synchronized
    fun update(map: MapSnapshot) {
        // Snapshots under 8 cells on both sides, with a non-positive side, or with fewer bytes
        // than width times height are dropped.
        if (map.dimension.width < 8 && map.dimension.height < 8) return
        if (map.dimension.width <= 0 || map.dimension.height <= 0) return
        if (map.data.size.toLong() < map.dimension.width.toLong() * map.dimension.height.toLong()) return

        val fileRegion = map.bounds
        if (raster.isEmpty) {
            origin = map.origin.copy()
            scale = map.resolution.copy()
        }
        // e.g. at origin 0,0 and scale .05, a 10 by 10 snapshot at the same origin maps to cell
        // rect (0,-10,10,0), and its row 0 lands at top -1.
        val region = toRect(fileRegion)

        val dimension = map.dimension.copy()
        if (region.width() < dimension.width) {
            dimension.width = region.width()
        }
        if (region.height() < dimension.height) {
            dimension.height = region.height()
        }

        val buffer: ByteArray = map.data
        val row = ByteArray(map.dimension.width)
        val target = Rect()
        for (y in 0 until dimension.height) {
            val left = region.left
            val top = region.bottom - y - 1
            val right = left + dimension.width
            val bottom = top + 1
            target[left, top, right] = bottom
            System.arraycopy(buffer, y * map.dimension.width, row, 0, map.dimension.width)
            raster.write(target, row)
        }
    }

    fun clear() {
        raster.clear()
    }

    /**
     * e.g. with origin 0,0 and scale .05, world (0.1,0.1) becomes cell (2,-3), and cellToWorld
     * maps (2,-3) back to (0.1,0.1).
     */
    fun worldToCell(mapX: Float, mapY: Float): MapPoint {
        val point = worldToCellSize(mapX - origin.x, mapY - origin.y)
        return MapPoint(point.x, -point.y - 1)
    }

    fun cellToWorldSize(x: Int, y: Int): MapPoint {
        return MapPoint(x * scale.x, y * scale.y)
    }

    fun readField(field: Rect): ByteArray {
        return raster.read(field)
    }

    fun getCell(x: Int, y: Int): Byte {
        return raster.getCell(x, y)
    }

    val isEmpty: Boolean
        get() = raster.isEmpty

    /**
     * Maps the top-left corner to a cell and the size to a cell count, then extends the rect
     * upward so its last row is that cell's row; e.g. (0,0,0.2,0.1) at scale .05 gives
     * Rect(0,-2,4,0).
     */
    fun toRect(rectF: RectF): Rect {
        var x = rectF.left
        var y = rectF.top
        val width = rectF.width()
        val height = rectF.height()
        var cellP = worldToCell(x, y)
        x = cellP.x
        y = cellP.y
        cellP = worldToCellSize(width, height)
        val w = cellP.x
        val h = cellP.y
        val left = x
        val top = y - h + 1
        val right = left + w
        val bottom = top + h
        return Rect(left.roundToInt(), top.roundToInt(), right.roundToInt(), bottom.roundToInt())
    }

    fun cellToWorld(cellP: MapPoint): MapPoint {
        val x = cellP.x
        val y = -cellP.y - 1
        val p = MapPoint(x * scale.x, y * scale.y)
        return MapPoint(origin.x + p.x, origin.y + p.y)
    }

    fun worldToCellSize(width: Float, height: Float): MapPoint {
        return MapPoint(width / scale.x, height / scale.y)
    }

}
