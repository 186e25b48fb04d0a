/*
 * Shows one bitmap, shrunk but never enlarged, so that it fits inside the view with its aspect
 * ratio kept. setImage stores the bitmap and asks for a new layout and a redraw. onMeasure then
 * works out one scale for both axes and writes it into the shared matrix. onDraw paints the bitmap
 * through that matrix, anchored at the top-left corner.
 */
package com.dorrinia.android.robohome.views.controls.crop_image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import logging.Logger

class CropImageView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var image: Bitmap? = null
    private val paint = Paint()
    private val matrix = Matrix()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (image != null && canvas != null) {
            canvas.drawBitmap(image!!, matrix, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // With no image, the matrix keeps whatever scale it already had.
        if (image == null) {
            return
        }

        val image = image!!
        // Only a side larger than the view is shrunk. A 400x200 image in a 200x200 view gives
        // scaleX 0.5 and scaleY 1, and the smaller one, 0.5, is used for both axes so the whole
        // image fits.
        val scaleX: Float = if (image.width > measuredWidth) (measuredWidth.toFloat() / image.width.toFloat()) else 1f
        val scaleY: Float = if (image.height > measuredHeight) (measuredHeight.toFloat() / image.height.toFloat()) else 1f
        val scale = if (scaleX < scaleY) scaleX else scaleY

        Logger.log("scale: $scale, scaleX: $scaleX, scaleY: $scaleY, width: $width, measuredWidth: $measuredWidth")
        matrix.setScale(scale, scale)
    }

    /**
     * This schedules a new measure, which scales the matrix to the new image, and a redraw.
     */
    fun setImage(image: Bitmap) {
        this.image = image
        requestLayout()
        invalidate()
    }
}
