package com.dorrinia.android.robohome.views.controls.map_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.view.ViewGroup
import app.map2.MapCanvas
import app.map2.PointF
import java.lang.ref.WeakReference
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Base of the map layers. Each layer keeps the same view of its canvas: the cell at
 * [centerLocation] sits at the view centre moved by [mapTranslation], [mapScale] pixels per cell,
 * and the whole layer turned by [mapRotation] radians around that point. "Layout" coordinates are
 * unrotated pixels, the rotated ones are where a point shows on screen; "physical" points and
 * "locations" are world coordinates of the canvas.
 */
@SuppressLint("ViewConstructor")
open class MapBaseView(context: Context, protected val mapData: WeakReference<MapCanvas>) :
    ViewGroup(context) {

    var mapScale: Float = 1f
        private set
    val mapTranslation = PointF(0f, 0f)
    var mapRotation: Float = 0f
        private set
    var centerLocation = PointF(0f, 0f)
        private set

    /** Unrotated pixel position of cell (0, 0). */
    val layoutOffsetF: PointF
        get() = PointF(
            width / 2f + mapTranslation.x - centerLocation.x * mapScale,
            height / 2f + mapTranslation.y - centerLocation.y * mapScale
        )

    val layoutOffset: Point
        get() = layoutOffsetF.let { Point(it.x.roundToInt(), it.y.roundToInt()) }

    /** The point the layer turns around: the centre cell on screen. */
    private val pivot: PointF
        get() = PointF(width / 2f + mapTranslation.x, height / 2f + mapTranslation.y)

    open fun centerOn(location: PointF) {
        centerLocation = PointF(location.x, location.y)
        invalidate()
    }

    open fun zoomTo(scale: Float) {
        scaleTo(scale)
    }

    open fun scaleTo(scale: Float) {
        mapScale = scale
        invalidate()
    }

    open fun rotateBy(angle: Float) {
        mapRotation += angle
        invalidate()
    }

    open fun panBy(trans: Point) {
        mapTranslation.x += trans.x
        mapTranslation.y += trans.y
        invalidate()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are placed by the layers themselves on each invalidate.
        if (changed) invalidate()
    }

    /** Unrotated pixel frame of a cell rectangle. */
    fun layoutRect(rect: Rect, offset: Point): RectF {
        return RectF(
            rect.left * mapScale + offset.x,
            rect.top * mapScale + offset.y,
            rect.right * mapScale + offset.x,
            rect.bottom * mapScale + offset.y
        )
    }

    fun layoutRectForLogicalRect(rect: Rect): RectF = layoutRect(rect, layoutOffset)

    private fun rotate(point: PointF, angle: Float): PointF {
        val center = pivot
        val dx = point.x - center.x
        val dy = point.y - center.y
        val c = cos(angle)
        val s = sin(angle)
        return PointF(center.x + dx * c - dy * s, center.y + dx * s + dy * c)
    }

    /** World point to its rotated pixel position. */
    fun physicalToLayout(point: PointF, offset: PointF): PointF {
        val map = mapData.get() ?: return PointF(point.x, point.y)
        val cell = map.worldToCell(point.x, point.y)
        return rotate(PointF(cell.x * mapScale + offset.x, cell.y * mapScale + offset.y), mapRotation)
    }

    /** Rotated pixel position to its world point. */
    fun pixelToLocation(point: PointF, offset: PointF): PointF {
        val unrotated = rotate(point, -mapRotation)
        val cell = PointF((unrotated.x - offset.x) / mapScale, (unrotated.y - offset.y) / mapScale)
        val map = mapData.get() ?: return cell
        return map.cellToWorld(cell)
    }

    // The JVM name keeps this apart from pixelToLocation(point, offset), which has the same signature.
    @JvmName("pixelToLocationOf")
    fun PointF.pixelToLocation(offset: PointF): PointF = pixelToLocation(this, offset)

    fun PointF.locationToPixel(): PointF = physicalToLayout(this, layoutOffsetF)

    /** Cell to its rotated pixel position. */
    fun PointF.rotatedLayoutCoordinate(): PointF {
        val offset = layoutOffsetF
        return rotate(PointF(x * mapScale + offset.x, y * mapScale + offset.y), mapRotation)
    }

    fun layoutRotatedCoordinateForPhysicalCoordinate(point: PointF): PointF =
        physicalToLayout(point, layoutOffsetF)

    fun physicalPixelRotatedForLayoutCoordinate(point: PointF): PointF =
        pixelToLocation(point, layoutOffsetF)

    fun pixelPointToLocation(point: PointF): PointF = pixelToLocation(point, layoutOffsetF)

    fun locationToLayout(point: PointF): PointF = physicalToLayout(point, layoutOffsetF)
}
