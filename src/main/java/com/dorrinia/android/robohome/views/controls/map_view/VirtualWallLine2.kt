/*
 * Holds one virtual wall for editing: its original physical line, a working copy in
 * adjustedPosition, its screen endpoints and a state. Hit rectangles for the two endpoint handles
 * and the midpoint remove button are rebuilt on each access from the current screen positions, so
 * moving an endpoint moves its handle at once.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import app.map2.Line
import app.map2.PointF

data class VirtualWallLine2(
    val context: Context,
    val originalPhysicalPosition: Line,
    var startPosition: PointF, // 屏幕坐标
    var endPosition: PointF,   // 屏幕坐标
    var state: VirtualWallState
) {
    /**
     * Which end is being dragged; null when neither is.
     */
    var selectedEndpoint: WallEndpoint? = null
    var adjustedPosition = originalPhysicalPosition.copy()

    /**
     * The decodeResource result is asserted non-null, so a failed decode throws during
     * construction; both handles share one image.
     */
    val startHandleBitmap: Bitmap = BitmapFactory.decodeResource(
        context.resources, R.mipmap.activity_device_virtual_wall_line_unselected
    )!!
    val endHandleBitmap: Bitmap = BitmapFactory.decodeResource(
        context.resources, R.mipmap.activity_device_virtual_wall_line_unselected
    )!!
    val removeBitmap: Bitmap = BitmapFactory.decodeResource(
        context.resources, R.mipmap.activity_device_virtual_wall_line_remove
    )!!

    var minX: Float = Float.MAX_VALUE
    var minY: Float = Float.MAX_VALUE

    /**
     * Half sizes use integer division: a 45-pixel bitmap gives 22 on each side and a 44-pixel
     * rect.
     */
    val endHandleRect: RectF get() {
        return RectF(
            endPosition.xCoordinate - endHandleBitmap.width / 2,
            endPosition.yCoordinate - endHandleBitmap.height / 2,
            endPosition.xCoordinate + endHandleBitmap.width / 2,
            endPosition.yCoordinate + endHandleBitmap.height / 2
        )
    }

    val startHandleRect: RectF get() {
        return RectF(
            startPosition.xCoordinate - startHandleBitmap.width / 2,
            startPosition.yCoordinate - startHandleBitmap.height / 2,
            startPosition.xCoordinate + startHandleBitmap.width / 2,
            startPosition.yCoordinate + startHandleBitmap.height / 2
        )
    }

    val removeHandleRect: RectF get() {
        val midX = (startPosition.xCoordinate + endPosition.xCoordinate) / 2
        val midY = (startPosition.yCoordinate + endPosition.yCoordinate) / 2
        return RectF(
            midX - removeBitmap.width / 2,
            midY - removeBitmap.height / 2,
            midX + removeBitmap.width / 2,
            midY + removeBitmap.height / 2
        )
    }

    /**
     * Replaces the generated toString; equals and hashCode still cover all five constructor
     * properties, including the mutable positions.
     */
    override fun toString(): String {
        return "VirtualWallLine(context=" + context + ", originalPhysicalPosition=" + originalPhysicalPosition +
                ", startPosition=" + startPosition + ", endPosition=" + endPosition + ", state=" + state + ")"
    }
}
