/*
 * Holds one message row's views and turns its clicks into listener calls. Each view is looked up
 * once at construction and is null if the layout lacks its id. The init block attaches handlers to
 * the root layout and the delete view. Each handler reads the position the adapter stored in the
 * root view's tag and forwards it with mode, which is passed along unchanged.
 */
package app.message2

import ai.taldabex.android.vacuum.R

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class MessageViewHolder(
    private val rootView: View,
    private val listener: MessageItemListener,
    private val mode: Int
) : RecyclerView.ViewHolder(rootView) {

    private val iconView: ImageView? = rootView.findViewById(R.id.view_message_item_iv)
    private val titleView: TextView? = rootView.findViewById(R.id.view_message_item_title)
    private val descView: TextView? = rootView.findViewById(R.id.view_message_item_desc)
    private val timeView: TextView? = rootView.findViewById(R.id.view_message_item_time)
    private val deleteView: TextView? = rootView.findViewById(R.id.view_message_item_delete)
    private val rootLayout: LinearLayout? = rootView.findViewById(R.id.view_message_root)
    private val redDotView: ImageView? = rootView.findViewById(R.id.read_red_dot_iv)

    companion object {
        // The adapter stores the item position in the root view's tag.
        private fun handleRootClick(messageViewHolder: MessageViewHolder, view: View) {
            // A missing or non-Int tag gives null here, so a click before any bind reports
            // nothing.
            val position: Int? = messageViewHolder.rootView.tag as? Int?
            if (position != null) {
                messageViewHolder.listener?.onItemClick(position, messageViewHolder.mode)
            }
        }

        private fun handleDeleteClick(messageViewHolder: MessageViewHolder, view: View) {
            // Follows the same tag rule as a row click; only the listener method differs.
            val position: Int? = messageViewHolder.rootView.tag as? Int?
            if (position != null) {
                messageViewHolder.listener?.onDeleteClick(position, messageViewHolder.mode)
            }
        }
    }

    init {
        rootLayout?.setOnClickListener { handleRootClick(this, it) }
        deleteView?.setOnClickListener { handleDeleteClick(this, it) }
    }

    fun getDescView() = this.descView

    fun getTimeView() = this.timeView

    fun getTitleView() = this.titleView

    fun getRedDotView() = this.redDotView
    /**
     * Unlike the other getters this is never null, since it is the view passed to the constructor.
     */
    fun getRootView() = this.rootView
}
