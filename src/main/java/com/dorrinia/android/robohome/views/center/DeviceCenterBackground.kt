/*
 * Paints a white background with a light blue shape across the top half, whose lower edge sags in
 * a curve. The shape is rendered into a bitmap sized to the view and set as the view's background
 * after every layout pass.
 */
package com.dorrinia.android.robohome.views.center

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View

class DeviceCenterBackground(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {
    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)
        // Drawing after super.layout means the bitmap uses the size that was just measured.
        drawBackground()
    }

    private fun drawBackground() {
        val width = measuredWidth
        val height = measuredHeight
        // Bitmap.createBitmap rejects a zero or negative size, so the view keeps its old
        // background until it has a real size.
        if (width <= 0 || height <= 0) {
            return
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isFilterBitmap = true
        paint.color = Color.parseColor("#8EC0FF")
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 5f
        val path = Path()
        path.moveTo(0f, 0f)
        path.lineTo(0f, height * 0.5f)
        // For a 200×100 view, the edges drop to y=50, and the control point at (100,60) pulls the
        // middle of the curve down to y=55.
        path.quadTo(width * 0.5f, height * 0.6f, width * 1f, height * 0.5f)
        path.lineTo(width * 1f, 0f)
        path.lineTo(0f, 0f)
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
        val drawable = BitmapDrawable(context.resources, bitmap)
        background = drawable
    }
}
