/*
 * Keeps one virtual wall both as a map line and as two screen points with a state, and builds hit
 * rectangles for the start, end and remove icons from those screen points. physicalPosition is
 * built from originalPhysicalPosition.copy() when the object is constructed. equals and hashCode
 * use the context, the original line, both screen points and the state. Since startPosition,
 * endPosition and state are vars, a line held in a hash-based collection changes its hash when
 * they are reassigned.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import app.map2.Line
import app.map2.PointF

internal class VirtualWallLine(private val context: Context, var originalPhysicalPosition: Line, var startPosition: PointF, var endPosition: PointF, var state: LineState) {
    val physicalPosition: Line = originalPhysicalPosition.copy()
    /**
     * The icons are decoded once for each instance; !! throws if decodeResource returns null.
     */
    val startIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.activity_device_virtual_wall_line_unselected)!!
    val endIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.activity_device_virtual_wall_line_unselected)!!
    val removeIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.activity_device_virtual_wall_line_remove)!!
    /**
     * Both start at Float.MAX_VALUE, so any real measured distance compares as smaller.
     */
    var selectedDistance: Float = Float.MAX_VALUE
    var closestDistance: Float = Float.MAX_VALUE
    var endpoint: Endpoint? = null

    val removeIconRect: RectF
        get() {
            // The remove icon is centred on the midpoint of the line: start (0, 0) and end (100,
            // 40) give (50, 20).
            val safeStartX = this.startPosition.xCoordinate + this.endPosition.xCoordinate
            val centerX = safeStartX / 2
            val safeStartY = this.startPosition.yCoordinate + this.endPosition.yCoordinate
            val centerY = safeStartY / 2

            // Icon sizes are Ints, so w / 2 is integer division; for an odd size the rect comes
            // out one pixel narrower than the icon.
            val w = removeIcon.width
            val h = removeIcon.height

            return RectF(centerX - w / 2, centerY - h / 2, centerX + w / 2, centerY + h / 2)
        }

    val endIconRect: RectF
        get() {
            // Icon-sized rect centred on the end point.
            val safeEndX = this.endPosition.xCoordinate
            val safeEndY = this.endPosition.yCoordinate

            val w = endIcon.width
            val h = endIcon.height

            return RectF(safeEndX - w / 2, safeEndY - h / 2, safeEndX + w / 2, safeEndY + h / 2)
        }

    val startIconRect: RectF
        get() {
            // Icon-sized rect centred on the start point.
            val safeStartX = this.startPosition.xCoordinate
            val safeStartY = this.startPosition.yCoordinate

            val w = startIcon.width
            val h = startIcon.height

            return RectF(safeStartX - w / 2, safeStartY - h / 2, safeStartX + w / 2, safeStartY + h / 2)
        }

    override fun toString(): String {
        return "SmartDoorLine(context=$context, originalPhysicalPosition=$originalPhysicalPosition, startPosition=$startPosition, endPosition=$endPosition, state=$state)"
    }

    override fun hashCode(): Int {
        // Combines the same five fields that equals compares, so equal lines produce the same
        // hash.
        var result = context.hashCode()
        result = 31 * result + originalPhysicalPosition.hashCode()
        result = 31 * result + startPosition.hashCode()
        result = 31 * result + endPosition.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VirtualWallLine) return false
        if (context != other.context) {
            return false
        }
        if (originalPhysicalPosition != other.originalPhysicalPosition) {
            return false
        }
        if (startPosition != other.startPosition) {
            return false
        }
        if (endPosition != other.endPosition) {
            return false
        }
        if (state != other.state) {
            return false
        }
        return true
    }
}
