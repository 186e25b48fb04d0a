/*
 * Holds a bitmap whose screen placement is a matrix holding only a uniform scale and a
 * translation, together with rotate and zoom handle icons. placeAt moves the picture so that its
 * centre lands on a point. zoomAt rescales it about its current centre from a drag position.
 * getCenter, pictureRect, rotateRect and zoomRect read only the scale and translation entries back
 * out of the matrix to find the centre, the bounds and the handle spots.
 */
package com.dorrinia.android.robohome.views.controls.map_view

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import app.map2.PointF
import logging.Logger

internal class RegionCleanPicture(context: Context, picture: Bitmap, private val parentCenter: PointF) {
    /**
     * Starts as the identity, so a new picture sits at the origin at scale 1.
     */
    val matrix: Matrix = Matrix()
    val picture: Bitmap
    /**
     * Both icons are decoded from resources once for each instance.
     */
    val rotateIcon = BitmapFactory.decodeResource(context.resources, R.mipmap.activity_device_region_clean_rotate)
    val zoomIcon = BitmapFactory.decodeResource(context.resources, R.mipmap.activity_device_region_clean_zoom)
    var overlayBitmap: Bitmap? = null

    init {
        this.picture = picture
    }

    fun placeAt(x: Float, y: Float) {
        val values = FloatArray(9)
        matrix.getValues(values)
        val scaleX = values[Matrix.MSCALE_X]
        // The x scale is used for both axes, which matches the uniform scale that zoomAt sets.
        val scaleY = scaleX
        // The translation is applied before the scale, so it is worked out in unscaled units.
        // Scale 2, width 100 and x 300 give 300 / 2 - 50 = 100; postScale turns that into 200, and
        // the centre lands at 200 + 50 * 2 = 300. width / 2 is integer division.
        val translateX = x / scaleX - picture.width / 2
        val translateY = y / scaleY - picture.height / 2
        matrix.setTranslate(translateX, translateY)
        matrix.postScale(scaleX, scaleY)
    }

    /**
     * The new scale is the finger's distance from the centre divided by half the scaled width.
     * Scale 1, width 100, centre x 200 and finger x 300 give 100 / 50 = 2. A finger at or left of
     * the centre gives a scale of 0 or less, and the picture then keeps its current scale.
     */
    fun zoomAt(x: Float, y: Float) {
        val originValues = FloatArray(9) { 0.0f }
        this.matrix.getValues(originValues)
        // The centre is read before the reset below, because it is needed to rebuild the
        // translation.
        val center = getCenter()
        val safeWidth: Float = this.picture.width.toFloat() * originValues[Matrix.MSCALE_X]
        val safeHeight: Float = this.picture.height.toFloat() * originValues[Matrix.MSCALE_Y]
        // fingerPoint is the bottom-right corner of the scaled picture, where zoomRect puts the
        // zoom handle; only its x is used.
        val fingerPoint = PointF(safeWidth / 2 + center.xCoordinate, safeHeight / 2 + center.yCoordinate)
        val scaleX = originValues[Matrix.MSCALE_X] * ((x - center.xCoordinate) / (fingerPoint.xCoordinate - center.xCoordinate))
        Logger.log("origin scale: ${originValues[Matrix.MSCALE_X]}, newScale: $scaleX")
        if (scaleX <= 0f) return
        // reset drops the old translation along with the old scale.
        this.matrix.reset()
        this.matrix.postScale(scaleX, scaleX)
        // The offset is added after postScale, so the centre stays where it was.
        this.matrix.postTranslate(center.xCoordinate - this.picture.width / 2 * scaleX, center.yCoordinate - this.picture.height / 2 * scaleX)
    }

    fun getCenter(): PointF {
        val values = FloatArray(9)
        matrix.getValues(values)
        val translateX = values[Matrix.MTRANS_X]
        val translateY = values[Matrix.MTRANS_Y]
        val scaleX = values[Matrix.MSCALE_X]
        val scaleY = values[Matrix.MSCALE_Y]
        // Adds half the scaled size to the translation. Width 100, scale 2 and translation 50 give
        // a centre x of 150.
        val centerX = picture.width / 2 * scaleX + translateX
        val centerY = picture.height / 2 * scaleY + translateY
        return PointF(centerX, centerY)
    }

    val pictureRect: RectF get() {
        val values = FloatArray(9)
        matrix.getValues(values)
        // The translation is the top-left corner; adding the scaled size gives the bottom-right.
        val minX = values[Matrix.MTRANS_X]
        val minY = values[Matrix.MTRANS_Y]
        val maxX = minX + values[Matrix.MSCALE_X] * picture.width
        val maxY = minY + values[Matrix.MSCALE_Y] * picture.height

        return RectF(minX,minY,maxX,maxY)
    }
    val rotateRect: RectF get() {
        val values = FloatArray(9)
        matrix.getValues(values)
        val center = getCenter()
        // Centred on the picture's top-right corner: centre x plus half the scaled width, centre y
        // minus half the scaled height.
        val point = PointF((picture.width / 2 * values[Matrix.MSCALE_X] + center.xCoordinate),
                (center.yCoordinate - picture.height / 2 * values[Matrix.MSCALE_Y]))

        val left = point.xCoordinate - (rotateIcon.width / 2)
        val top = point.yCoordinate - (rotateIcon.height / 2)
        val right = point.xCoordinate + (rotateIcon.width / 2)
        val bottom = point.yCoordinate + (rotateIcon.height / 2)

        return RectF(left,top,right,bottom)
    }

    val zoomRect: RectF get() {
        val values = FloatArray(9)
        matrix.getValues(values)
        val center = getCenter()
        // Centred on the bottom-right corner. The hit box takes its size from rotateIcon's width
        // and height.
        val point = PointF((picture.width / 2 * values[Matrix.MSCALE_X] + center.xCoordinate),
                (picture.height / 2 * values[Matrix.MSCALE_Y] + center.yCoordinate))

        val left = point.xCoordinate - (rotateIcon.width / 2)
        val top = point.yCoordinate - (rotateIcon.height / 2)
        val right = point.xCoordinate + (rotateIcon.width / 2)
        val bottom = point.yCoordinate + (rotateIcon.height / 2)

        return RectF(left, top, right, bottom)
    }

    companion object
}
