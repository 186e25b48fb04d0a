/*
 * Tells a subclass when a user scroll reaches the last item of a list laid out by a
 * LinearLayoutManager. A scroll-state flag combines with a count and last position that are cached
 * on every onScrolled call.
 */
package app.devicemessage

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PagingScrollListener : RecyclerView.OnScrollListener() {
    private var scrolling = false
    private var itemCount = 0
    private var lastVisiblePosition = 0
    private var layoutManager: RecyclerView.LayoutManager? = null

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        scrolling =
            newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // With any other layout manager, the values cached during the last linear layout are
        // tested instead.
        if (recyclerView.layoutManager is LinearLayoutManager) {
            layoutManager = recyclerView.layoutManager
            itemCount =
                layoutManager!!.itemCount
            lastVisiblePosition =
                (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        }
        // Notify only while the user scrolls and the last visible position is the final one
        if (scrolling &&
            itemCount != lastVisiblePosition &&
            lastVisiblePosition == (itemCount - 1)
        ) {
            // Example: with 20 items and position 19 visible during a drag, this fires (20, 19),
            // and it fires again on every later onScrolled while still at the end.
            onLastVisibleChanged(itemCount, lastVisiblePosition)
        }
    }

    abstract fun onLastVisibleChanged(itemCount: Int, lastPosition: Int)
}
