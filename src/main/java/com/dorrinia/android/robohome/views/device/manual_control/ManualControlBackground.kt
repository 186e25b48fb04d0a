/*
 * Paints three concentric filled circles, centred in the view, into an off-screen bitmap and sets
 * that bitmap as the view's background. The bitmap is rebuilt on every layout pass, so it follows
 * the measured size.
 */
package com.dorrinia.android.robohome.views.device.manual_control

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View

class ManualControlBackground(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private fun drawBackground() {
        val nW = measuredWidth
        val nH = measuredHeight
        // Bitmap.createBitmap throws on a zero or negative size, so nothing is drawn until the
        // view has been measured.
        if (nW > 0 && nH > 0) {
            val backBitmap = Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_8888)
            val my_canvas = Canvas(backBitmap)
            val my_paint = Paint()
            my_paint.isFilterBitmap = true
            my_paint.color = Color.parseColor("#FFFFFF")
            my_paint.isAntiAlias = true// 抗锯齿
            my_paint.style = Paint.Style.FILL
            my_paint.strokeWidth = 5f
            my_paint.setShadowLayer(15f, 0f, 0f, Color.parseColor("#E0E3E2"))
            // Radii scale with height only: a 400 px tall view gets rings of 100, 40 and 32 px.
            // The same Paint is reused, so its shadow layer applies to all three.
            my_canvas.drawCircle((nW / 2).toFloat(), (nH / 2).toFloat(), (nH * 0.25).toFloat(), my_paint)

            my_paint.color = Color.parseColor("#F5F6F7")
            my_canvas.drawCircle((nW / 2).toFloat(), (nH / 2).toFloat(), (nH * 0.1).toFloat(), my_paint)

            my_paint.color = Color.parseColor("#59d98c")
            my_canvas.drawCircle((nW / 2).toFloat(), (nH / 2).toFloat(), (nH * 0.08).toFloat(), my_paint)

            background = BitmapDrawable(context.resources, backBitmap)
        }

    }

    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)
        drawBackground()
    }

}
