/*
 * Draws separators under RecyclerView rows for two screen layouts, chosen by cellType.
 * getItemOffsets reserves space below each child and stores the child's adapter position in its
 * tag. onDraw reads that tag and fills the reserved space, so it depends on offsets having been
 * computed first. Chosen positions get a full-width spacer of spacerHeight, and all other rows get
 * a one-pixel divider indented by leftInset.
 */
package app.profile

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ProfileItemDecoration(private val leftInset:Int, private val spacerHeight:Int, private val cellType:CellType) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    /**
     * This is the height in pixels of the divider under ordinary rows.
     */
    private val dividerHeight = 1

    enum class CellType{

        CELL_TYPE_PROFILE,
        CELL_TYPE_DEVICE_SETTING
    }

    /**
     * Writing the tag overwrites any other use of the view's tag. A position of
     * RecyclerView.NO_POSITION, which is -1, falls to the else branch and gets a divider.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        // The position is kept on the view so onDraw can pick the matching separator
        view.tag = pos
        when(cellType){
            CellType.CELL_TYPE_PROFILE->{

                when(pos){
                    // On the profile screen, spacers follow positions 5 and 9.
                    5,9->{ outRect.set(0,0,0, spacerHeight) }
                    else->{
                        outRect.set(0,0,0,dividerHeight)
                    }
                }
            }
            CellType.CELL_TYPE_DEVICE_SETTING->{
                when(pos){
                    // On the device settings screen, spacers follow positions 8, 9 and 10.
                    8,9,10->{
                        outRect.set(0,0,0,spacerHeight)
                    }
                    else->{
                        outRect.set(0,0,0,dividerHeight)
                    }
                }
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The canvas state is saved here and restored after the loop, so drawing leaves no state
        // behind.
        c.save()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The tag is compared to Int values with ==, so a missing tag is treated as a divider
            // row.
            val pos = child.tag
            var left = 0f
            var top = 0f
            var right = 0f
            var bottom = 0f
            when(cellType){
                CellType.CELL_TYPE_PROFILE->{
                    left = if(pos == 5 || pos == 9) child.left.toFloat() else child.left.toFloat() + leftInset
                    bottom = child.bottom.toFloat()
                    right = child.right.toFloat()
                    // Despite its name, top holds the lower edge. For a child bottom of 200 and a
                    // spacerHeight of 16, the rect spans y 200 to 216.
                    top = bottom + if(pos == 5 || pos == 9) spacerHeight else dividerHeight
                    paint.color = Color.parseColor("#F0EFF5")
                }
                CellType.CELL_TYPE_DEVICE_SETTING->{
                    left = if(pos == 8 || pos == 9 || pos == 10) child.left.toFloat() else child.left.toFloat() + leftInset
                    bottom = child.bottom.toFloat()
                    right = child.right.toFloat()
                    top = bottom + if(pos == 8 || pos == 9 || pos == 10) spacerHeight else dividerHeight
                    paint.color = Color.parseColor("#F0EFF5")
                }
            }
            // Passing bottom as the top argument and top as the bottom argument draws the strip
            // just below the child.
            c.drawRect(left, bottom, right, top, paint)
        }
        c.restore()
    }

}
