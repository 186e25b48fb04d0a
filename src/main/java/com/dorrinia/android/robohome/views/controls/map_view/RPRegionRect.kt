/*
 * Holds one map region as four display corners plus the model it came from, and edits those
 * corners in place for gestures: moving the whole region, scaling or rotating it about a given
 * point, turning it about its own center, and dragging corner 2 to resize while corner 0 stays
 * put. Corners go around the shape in order, with edges 0-1, 1-2, 2-3 and 3-0, and corner 2
 * carries the zoom handle while corner 3 carries the rotate handle. Line math uses slope and
 * intercept pairs. Any segment that is within 10 units of level in x or y gets slope 0, and the
 * special-case branches test the same 10-unit margin. Every editing method mutates the shared
 * MapPoint objects in displayPoints, so anyone holding those points sees the change, and equals
 * and hashCode follow the new positions.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.RectF
import app.map2.MapPoint
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RegionType
import com.dorrinia.android.robohome.BaseApplication
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * displayPoints needs at least four entries because every method indexes corners 0 through 3.
 * Within this class only toString reads state.
 */
class RPRegionRect(
    private val context: Context,
    val model: RegionMqttModel,
    var displayPoints: Array<MapPoint>,
    var state: WallState
) {
    /**
     * mode, name and index are copied from the model once. zoomHandle and rotateHandle read
     * model.type, so reassigning mode does not change which bitmaps are used.
     */
    var mode: RegionType = model.type
    /**
     * Starts from model.radius. applyRotation adds each angle to it, while rotate() moves the
     * corners without touching it.
     */
    var rotation = model.radius
    var name: String = model.label
    var index: Int = model.number
    /**
     * adjustCorners sets this and applyRotation sets it, and adjustCorners sets it even when it
     * returns early without moving anything. Nothing in this class resets it.
     */
    var isAdjusted = false

    companion object {
        /**
         * Decoded once when the companion is first initialised, through the application-wide
         * context, and shared by every instance.
         */
        private val cleanZoomBitmap = BitmapFactory.decodeResource(
            BaseApplication.globalContext.resources,
            R.mipmap.activity_device_region_clean_zoom
        )
        private val cleanRotateBitmap = BitmapFactory.decodeResource(
            BaseApplication.globalContext.resources,
            R.mipmap.activity_device_region_clean_rotate
        )
        private val forbiddenZoomBitmap = BitmapFactory.decodeResource(
            BaseApplication.globalContext.resources,
            R.mipmap.activity_device_region_forbidden_zoom
        )
        private val forbiddenRotateBitmap = BitmapFactory.decodeResource(
            BaseApplication.globalContext.resources,
            R.mipmap.activity_device_region_forbidden_rotate
        )
        val mopForbiddenBitmap = BitmapFactory.decodeResource(
            BaseApplication.globalContext.resources,
            R.mipmap.activity_device_region_mop_forbidden
        )

        /**
         * Width in pixels of the clean zoom bitmap. adjustCorners uses it as the minimum distance
         * from corner 0 to corners 1 and 3, for both sweep and non-sweep regions.
         */
        private val handleSize = cleanZoomBitmap.width.toFloat()
    }

    /**
     * SWEEP regions get the clean handles and every other region type gets the forbidden ones.
     */
    val zoomHandle = if (model.type == RegionType.SWEEP) cleanZoomBitmap else forbiddenZoomBitmap
    val rotateHandle = if (model.type == RegionType.SWEEP) cleanRotateBitmap else forbiddenRotateBitmap

    /**
     * Z component of (p1 - p0) × (p2 - p0). The sign tells which side of the line p0→p1 the point
     * p2 lies on, and zero means it lies on that line.
     */
    private fun crossProduct(p0: MapPoint, p1: MapPoint, p2: MapPoint): Float =
        (p1.x - p0.x) * (p2.y - p0.y) - (p2.x - p0.x) * (p1.y - p0.y)

    /**
     * Returns slope and intercept of the line through p0 and p1. When the points differ by under
     * 10 in x or in y, the slope is forced to 0 and the intercept becomes p0.y.
     */
    private fun calcLine(p0: MapPoint, p1: MapPoint): Pair<Float, Float> {
        val guaranteeValue = 10f
        val k = if (Math.abs(p0.x - p1.x) < guaranteeValue
            || Math.abs(p0.y - p1.y) < guaranteeValue
        ) {
            0f
        } else {
            (p0.y - p1.y) / (p0.x - p1.x)
        }
        val b = p0.y - k * p0.x
        return k to b
    }

    /**
     * Moves corner 2 to the drag point (x, y) while corner 0 stays fixed. New corner 1 is where
     * edge 0-1 meets a line through the drag point parallel to edge 1-2, and new corner 3 is where
     * edge 0-3 meets a line through the drag point parallel to edge 2-3. Example with corners
     * (0,0),(0,100),(200,100),(200,0) and a drag to (300,150): corner 1 becomes (0,150), corner 3
     * becomes (300,0) and corner 2 becomes (300,150), provided both distances from corner 0 are at
     * least handleSize.
     */
    fun adjustCorners(x: Float, y: Float) {
        isAdjusted = true
        val guaranteeValue = 10f
        val k0 = if (Math.abs(displayPoints[0].x - displayPoints[1].x) < guaranteeValue
            || Math.abs(displayPoints[0].y - displayPoints[1].y) < guaranteeValue
        ) {
            0f
        } else {
            (displayPoints[0].y - displayPoints[1].y) / (displayPoints[0].x - displayPoints[1].x)
        }
        val b0 = displayPoints[0].y - k0 * displayPoints[0].x

        val k1 = if (Math.abs(displayPoints[1].x - displayPoints[2].x) < guaranteeValue
            || Math.abs(displayPoints[1].y - displayPoints[2].y) < guaranteeValue
        ) {
            0f
        } else {
            (displayPoints[1].y - displayPoints[2].y) / (displayPoints[1].x - displayPoints[2].x)
        }
        // Intercept is taken through the drag point, not through corner 1, so this line is edge
        // 1-2 shifted onto (x, y).
        val b1 = y - k1 * x

        val crossPoint1 = MapPoint()
        val k = k0 - k1
        // Slopes within 0.05 of each other cannot be divided into an intersection. The axis tests
        // instead decide which coordinate comes from corner 1 and which comes from the drag point.
        if (Math.abs(k) < 0.05f) {
            if ((Math.abs(displayPoints[1].y - displayPoints[2].y) < guaranteeValue)
                || (Math.abs(displayPoints[0].x - displayPoints[1].x) < guaranteeValue)
            ) {
                // Перпендикулярный случай: x постоянен
                crossPoint1.x = displayPoints[1].x
                crossPoint1.y = b1
            } else {
                // Параллельный случай: y постоянен
                crossPoint1.x = x
                crossPoint1.y = displayPoints[1].y
            }
        } else if (Math.abs(displayPoints[0].x - displayPoints[1].x) < guaranteeValue) {
            // Edge 0-1 is near vertical: x is constant
            crossPoint1.x = displayPoints[1].x
            crossPoint1.y = k1 * crossPoint1.x + b1
        } else {
            // Общий случай: пересечение двух прямых
            crossPoint1.x = (b1 - b0) / k
            crossPoint1.y = k0 * crossPoint1.x + b0
        }

        val v0 = MapPoint(displayPoints[1].x - displayPoints[2].x, displayPoints[1].y - displayPoints[2].y)
        val v1 = MapPoint(crossPoint1.x - x, crossPoint1.y - y)

        // The vector from corner 2 to corner 1 must point the same way as the vector from the drag
        // point to the new corner 1. Otherwise the drag has crossed edge 0-1 and would flip the
        // shape, so nothing moves. In the example, a drag to (-50,150) gives (-200,0)·(50,0) =
        // -10000, so the method returns.
        if (v0.x * v1.x + v0.y * v1.y <= 0) return

        val k2 = if (Math.abs(displayPoints[0].x - displayPoints[3].x) < guaranteeValue
            || Math.abs(displayPoints[0].y - displayPoints[3].y) < guaranteeValue
        ) {
            0f
        } else {
            (displayPoints[0].y - displayPoints[3].y) / (displayPoints[0].x - displayPoints[3].x)
        }
        val b2 = displayPoints[0].y - k2 * displayPoints[0].x

        val k3 = if (Math.abs(displayPoints[2].x - displayPoints[3].x) < guaranteeValue
            || Math.abs(displayPoints[2].y - displayPoints[3].y) < guaranteeValue
        ) {
            0f
        } else {
            (displayPoints[2].y - displayPoints[3].y) / (displayPoints[2].x - displayPoints[3].x)
        }
        // Same construction for corner 3: edge 0-3 through corner 0, and edge 2-3's slope through
        // the drag point.
        val b3 = y - k3 * x

        val crossPoint2 = MapPoint()
        val k_cross = k3 - k2
        if (Math.abs(k_cross) < 0.05f) { // Проверка параллельности/перпендикулярности
            if (Math.abs(displayPoints[3].y - displayPoints[2].y) < guaranteeValue
                || Math.abs(displayPoints[0].x - displayPoints[3].x) < guaranteeValue
            ) {
                // Перпендикулярный случай: x постоянен
                crossPoint2.x = displayPoints[3].x
                crossPoint2.y = b3
            } else {
                // Параллельный случай: y постоянен
                crossPoint2.x = x
                crossPoint2.y = displayPoints[3].y
            }
        } else if (Math.abs(displayPoints[2].x - displayPoints[3].x) < guaranteeValue) {
            // Edge 2-3 is near vertical: x is constant
            crossPoint2.x = x
            crossPoint2.y = k2 * crossPoint2.x + b2
        } else {
            // Общий случай: пересечение двух прямых
            crossPoint2.x = (b2 - b3) / k_cross
            crossPoint2.y = k2 * crossPoint2.x + b2
        }

        val v2 = MapPoint(displayPoints[3].x - displayPoints[2].x, displayPoints[3].y - displayPoints[2].y)
        val v3 = MapPoint(crossPoint2.x - x, crossPoint2.y - y)

        // Rejects a drag that crosses edge 0-3, using the same sign test as for corner 1.
        if (v2.x * v3.x + v2.y * v3.y <= 0) return

        // Set when a corner had to be kept at handleSize from corner 0
        var checkCross = false
        var distance = sqrt(
            (displayPoints[0].x - crossPoint1.x).toDouble().pow(2).toFloat() +
                (displayPoints[0].y - crossPoint1.y).toDouble().pow(2).toFloat()
        )
        // When corner 1 would land closer than handleSize to corner 0, it is instead placed
        // exactly handleSize from corner 0 along edge 0-1, on whichever side is nearer its current
        // position. For a vertical edge only y changes, and for a horizontal edge only x changes.
        if (distance >= handleSize) {
            displayPoints[1].x = crossPoint1.x
            displayPoints[1].y = crossPoint1.y
        } else if (Math.abs(displayPoints[0].x - displayPoints[1].x) < guaranteeValue) {
            checkCross = true
            val candidate1 = displayPoints[0].y + handleSize
            val candidate2 = displayPoints[0].y - handleSize
            val dist1 = Math.abs(candidate1 - displayPoints[1].y)
            val dist2 = Math.abs(candidate2 - displayPoints[1].y)
            displayPoints[1].y = if (dist1 < dist2) candidate1 else candidate2
        } else if (Math.abs(displayPoints[0].y - displayPoints[1].y) < guaranteeValue) {
            checkCross = true
            val candidate1 = displayPoints[0].x + handleSize
            val candidate2 = displayPoints[0].x - handleSize
            val dist1 = Math.abs(candidate1 - displayPoints[1].x)
            val dist2 = Math.abs(candidate2 - displayPoints[1].x)
            displayPoints[1].x = if (dist1 < dist2) candidate1 else candidate2
        } else {
            checkCross = true
            // Intersects the line y = k0·x + b0 with the circle of radius handleSize around corner
            // 0. Expanding (x - x0)² + (k0·x + b0 - y0)² = r² gives these a, b and c. The line
            // passes through corner 0, so the discriminant is positive.
            val a = 1 + k0.pow(2)
            val b = 2 * (k0 * b0 - displayPoints[0].y * k0 - displayPoints[0].x)
            val c = displayPoints[0].x.pow(2) + (displayPoints[0].y - b0).pow(2) - handleSize.pow(2)
            val discriminant = b.pow(2) - 4 * a * c
            val x1 = (-b + sqrt(discriminant)) / (2 * a)
            val x2 = (-b - sqrt(discriminant)) / (2 * a)
            val y1 = k0 * x1 + b0
            val y2 = k0 * x2 + b0
            var point = MapPoint(x1, y1)
            // Keeps the root whose x is closest to corner 1's current x, so the corner stays on
            // its existing side of corner 0.
            if (!(Math.abs(x1 - displayPoints[1].x) < Math.abs(x2 - displayPoints[1].x))) {
                point = MapPoint(x2, y2)
            }
            displayPoints[1].x = point.x
            displayPoints[1].y = point.y
        }

        // Applies the same minimum-distance rule to corner 3 along edge 0-3.
        distance = sqrt(
            (displayPoints[0].x - crossPoint2.x).toDouble().pow(2).toFloat() +
                (displayPoints[0].y - crossPoint2.y).toDouble().pow(2).toFloat()
        )
        if (distance >= handleSize) {
            displayPoints[3].x = crossPoint2.x
            displayPoints[3].y = crossPoint2.y
        } else if (Math.abs(displayPoints[0].x - displayPoints[3].x) < guaranteeValue) {
            checkCross = true
            val candidate1 = displayPoints[0].y + handleSize
            val candidate2 = displayPoints[0].y - handleSize
            val dist1 = Math.abs(candidate1 - displayPoints[3].y)
            val dist2 = Math.abs(candidate2 - displayPoints[3].y)
            displayPoints[3].y = if (dist1 < dist2) candidate1 else candidate2
        } else if (Math.abs(displayPoints[0].y - displayPoints[3].y) < guaranteeValue) {
            checkCross = true
            val candidate1 = displayPoints[0].x + handleSize
            val candidate2 = displayPoints[0].x - handleSize
            val dist1 = Math.abs(candidate1 - displayPoints[3].x)
            val dist2 = Math.abs(candidate2 - displayPoints[3].x)
            displayPoints[3].x = if (dist1 < dist2) candidate1 else candidate2
        } else {
            checkCross = true
            val a = 1 + k2.pow(2)
            val b = 2 * (k2 * b2 - displayPoints[0].y * k2 - displayPoints[0].x)
            val c = displayPoints[0].x.pow(2) + (displayPoints[0].y - b2).pow(2) - handleSize.pow(2)
            val discriminant = b.pow(2) - 4 * a * c
            val x1 = (-b + sqrt(discriminant)) / (2 * a)
            val x2 = (-b - sqrt(discriminant)) / (2 * a)
            val y1 = k2 * x1 + b2
            val y2 = k2 * x2 + b2
            var point = MapPoint(x1, y1)
            if (!(Math.abs(x1 - displayPoints[3].x) < Math.abs(x2 - displayPoints[3].x))) {
                point = MapPoint(x2, y2)
            }
            displayPoints[3].x = point.x
            displayPoints[3].y = point.y
        }

        // Without clamping, corner 2 is the drag point itself. After clamping, it is rebuilt where
        // a line through corner 1 with edge 1-2's slope meets a line through corner 3 with edge
        // 2-3's slope, so the four corners still close.
        if (!checkCross) {
            displayPoints[2].x = x
            displayPoints[2].y = y
        } else {
            val b1 = displayPoints[1].y - k1 * displayPoints[1].x
            val b3 = displayPoints[3].y - k3 * displayPoints[3].x
            val k = k1 - k3
            val crossPoint: MapPoint
            // With near-equal slopes, corner 2 takes one coordinate from corner 1 and the other
            // from corner 3. Which coordinate comes from which depends on whether edge 0-1 is
            // vertical.
            if (Math.abs(k) < 0.05f) {
                if (Math.abs(displayPoints[1].x - displayPoints[0].x) < guaranteeValue) {
                    // 垂直情况
                    crossPoint = MapPoint(displayPoints[3].x, displayPoints[1].y)
                } else {
                    crossPoint = MapPoint(displayPoints[1].x, displayPoints[3].y)
                }
            } else {
                val crossX = (b3 - b1) / k
                crossPoint = MapPoint(crossX, b1 + k1 * crossX)
            }
            displayPoints[2].x = crossPoint.x
            displayPoints[2].y = crossPoint.y
        }
    }

    /**
     * Intersection of the diagonals 0-2 and 1-3. With corners (0,0),(0,100),(200,100),(200,0), the
     * slopes are 0.5 and -0.5, so x = (100 - 0) / 1 = 100 and y = 50.
     */
    val center: MapPoint get() {
        val guaranteeValue = 10f
        val line1 = calcLine(displayPoints[0], displayPoints[2])
        val k1 = line1.first
        val b1 = line1.second
        val line2 = calcLine(displayPoints[1], displayPoints[3])
        val k2 = line2.first
        val b2 = line2.second

        var x: Float
        var y: Float
        // A zero slope from calcLine may stand for a vertical or a level diagonal, so any zero
        // slope, or any two slopes within 0.05, falls back to midpoints of the diagonals instead.
        if (Math.abs(k1 - k2) > 0.05f && k1 != 0f && k2 != 0f) {
            x = (b2 - b1) / (k1 - k2)
            y = k1 * x + b1
        } else {
            if (Math.abs(displayPoints[0].x - displayPoints[2].x) < guaranteeValue) {
                x = (displayPoints[1].x + displayPoints[3].x) / 2
                y = (displayPoints[0].y + displayPoints[2].y) / 2
            } else {
                x = (displayPoints[0].x + displayPoints[2].x) / 2
                y = (displayPoints[1].y + displayPoints[3].y) / 2
            }
        }
        return MapPoint(x, y)
    }

    /**
     * Two regions are equal when their models are equal and their corners match element by
     * element, using MapPoint equality. context and state are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RPRegionRect

        if (model != other.model) return false
        if (!displayPoints.contentEquals(other.displayPoints)) return false

        return true
    }

    /**
     * Square centred on corner 3 with the rotate bitmap's size. Bitmap width and height are Int,
     * so the halving is integer division, e.g. width 45 gives 22.
     */
    val rotateHandleRect get() = RectF(
        displayPoints[3].x - rotateHandle.width / 2,
        displayPoints[3].y - rotateHandle.height / 2,
        displayPoints[3].x + rotateHandle.width / 2,
        displayPoints[3].y + rotateHandle.height / 2
    )

    /**
     * Hit area for the zoom handle, centred on corner 2 with the same integer-halved bitmap size.
     */
    val zoomHandleRect get() = RectF(
        displayPoints[2].x - zoomHandle.width / 2,
        displayPoints[2].y - zoomHandle.height / 2,
        displayPoints[2].x + zoomHandle.width / 2,
        displayPoints[2].y + zoomHandle.height / 2
    )

    /**
     * A point is inside when it lies on the same side of each pair of opposite edges, since
     * opposite edges run in opposite directions around the shape. Points on an edge give a zero
     * product and count as inside. With the rectangle above and the point (100,50), both
     * first-pair products are -10000, so their product is positive.
     */
    fun containsPoint(x: Float, y: Float): Boolean {
        val targetPoint = MapPoint(x, y)
        val firstCheck = crossProduct(displayPoints[0], displayPoints[1], targetPoint) *
            crossProduct(displayPoints[2], displayPoints[3], targetPoint) >= 0
        if (!firstCheck) return false

        val secondCheck = crossProduct(displayPoints[1], displayPoints[2], targetPoint) *
            crossProduct(displayPoints[3], displayPoints[0], targetPoint) >= 0
        return secondCheck
    }

    /**
     * Standard rotation of every corner about the given center. Positive angles turn from +x
     * toward +y. The rotation field is not updated here.
     */
    fun rotate(angleRadians: Float, center: MapPoint) {
        for (point in displayPoints) {
            val dx = point.x - center.x
            val dy = point.y - center.y
            point.x = dx * cos(angleRadians).toFloat() - dy * sin(angleRadians).toFloat() + center.x
            point.y = dx * sin(angleRadians).toFloat() + dy * cos(angleRadians).toFloat() + center.y
        }
    }

    /**
     * Shifts all four corners by the same offset, which keeps their shape, the center and the
     * rotation unchanged.
     */
    fun translate(dx: Float, dy: Float) {
        displayPoints[0].x += dx
        displayPoints[0].y += dy
        displayPoints[1].x += dx
        displayPoints[1].y += dy
        displayPoints[2].x += dx
        displayPoints[2].y += dy
        displayPoints[3].x += dx
        displayPoints[3].y += dy
    }

    /**
     * Moves each corner along its line from the center, so 1 leaves the corners unchanged, 2
     * doubles their distance and 0 collapses them onto the center.
     */
    fun scale(scale: Float, center: MapPoint) {
        for (point in displayPoints) {
            val dx = point.x - center.x
            val dy = point.y - center.y
            point.x = center.x + dx * scale
            point.y = center.y + dy * scale
        }
    }

    /**
     * Turns the region about its own center, treating the midpoint of corners 1 and 3 as that
     * center, and adds the angle to rotation.
     */
    fun applyRotation(angleRadians: Float) {
        isAdjusted = true
        rotation += angleRadians

        // Midpoint between corners 1 and 3 is the rotation center
        val shortCenterX = (displayPoints[1].x + displayPoints[3].x) / 2
        val shortCenterY = (displayPoints[1].y + displayPoints[3].y) / 2

        // Rotate corners 0 and 3, then mirror them through the center to get corners 2 and 1
        val x0 = displayPoints[0].x
        val y0 = displayPoints[0].y
        displayPoints[0].x = (x0 - shortCenterX) * Math.cos(angleRadians.toDouble())
            .toFloat() - (y0 - shortCenterY) * Math.sin(angleRadians.toDouble())
            .toFloat() + shortCenterX
        displayPoints[0].y = (x0 - shortCenterX) * Math.sin(angleRadians.toDouble())
            .toFloat() + (y0 - shortCenterY) * Math.cos(angleRadians.toDouble())
            .toFloat() + shortCenterY
        // Reflecting through the center keeps corners 0 and 2, and likewise 3 and 1, as exact
        // opposites, so the diagonals still bisect each other after the turn.
        displayPoints[2].x = shortCenterX - displayPoints[0].x + shortCenterX
        displayPoints[2].y = shortCenterY - displayPoints[0].y + shortCenterY
        val x3 = displayPoints[3].x
        val y3 = displayPoints[3].y
        displayPoints[3].x = (x3 - shortCenterX) * Math.cos(angleRadians.toDouble())
            .toFloat() - (y3 - shortCenterY) * Math.sin(angleRadians.toDouble())
            .toFloat() + shortCenterX
        displayPoints[3].y = (x3 - shortCenterX) * Math.sin(angleRadians.toDouble())
            .toFloat() + (y3 - shortCenterY) * Math.cos(angleRadians.toDouble())
            .toFloat() + shortCenterY
        displayPoints[1].x = shortCenterX + (shortCenterX - displayPoints[3].x)
        displayPoints[1].y = shortCenterY + (shortCenterY - displayPoints[3].y)
    }

    /**
     * Built from the same fields as equals. Because the corners are mutated in place, the value
     * changes after any translate, rotate, scale or adjust.
     */
    override fun hashCode(): Int {
        var result = model.hashCode()
        result = 31 * result + displayPoints.contentHashCode()
        return result
    }

    /**
     * Prints the corner contents rather than the array reference, and includes context and state.
     */
    override fun toString(): String {
        return "RPRegionRect(context=$context, model=$model, displayPoints=${displayPoints.contentToString()}, state=$state)"
    }
}
