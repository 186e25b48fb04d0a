/*
 * Adds a gap on the left, right and bottom of each list item, and on top of the first item only.
 */
package app.loadmap.history

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // Because only the first item gets a top gap, two neighbouring items are separated by one
        // spacing, not two.
        outRect.left = spacing
        outRect.right = spacing
        outRect.bottom = spacing

        // Add top margin only for the first item
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing
        }
    }
}
