/*
 * Draws a thin horizontal divider under each visible RecyclerView item. getItemOffsets reserves a
 * 2-pixel gap below every item, and onDraw fills that gap for each attached child with a rectangle
 * in one fixed colour.
 */
package app.settings.account

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecoration : RecyclerView.ItemDecoration() {
    private val paint: Paint = Paint()

    init {
        paint.setAntiAlias(true)
        paint.setDither(true)
    }

    /**
     * Offsets are in raw pixels, not dp, so the gap is 2 pixels at any screen density; the
     * rectangle height in drawDivider must match it.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, 2)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        c.save()
        val childCount: Int = parent.childCount
        for (i in 0..<childCount) {
            val child: View = parent.getChildAt(i)
            drawDivider(c, child)
        }
        c.restore()
    }

    private fun drawDivider(c: Canvas, child: View) {
        val left: Float = child.left.toFloat()
        val top: Float = child.bottom.toFloat()
        val right: Float = child.right.toFloat()
        paint.setColor(Color.parseColor("#EFEFF4"))
        // Spans the child's full width, starting at its bottom edge, so it fills exactly the
        // 2-pixel gap reserved in getItemOffsets.
        c.drawRect(left, top, right, top + 2, paint)
    }
}
