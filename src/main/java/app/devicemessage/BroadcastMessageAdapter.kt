/*
 * Binds broadcast messages to the rows of a RecyclerView list, with one NotificationViewHolder per
 * message. The owner pushes state in through setMessages, setSelectedIds and setCheckable. Each
 * bind reads those three to set the checkbox visibility, the checked state by message id, the
 * title color by read flag and a formatted date. Each row's position is stored in view tags, so
 * the weakly held ItemEventListener passed to every holder can map events back to a message.
 */
package app.devicemessage

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.DateUtils
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import java.lang.ref.WeakReference

class BroadcastMessageAdapter(context: Context, listener: WeakReference<ItemEventListener>) :
    RecyclerView.Adapter<NotificationViewHolder>() {
    private val listenerRef: WeakReference<ItemEventListener> = listener
    private var context: Context = context
    private var messages: List<MessageContentMoshi> = ArrayList()
    private var checkable = false
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        // With no messages set, nothing is bound and a recycled row keeps whatever it showed
        // before.
        if (messages.size == 0) {
            return
        }
        if (checkable) {
            holder.checkBox.visibility = View.VISIBLE
        } else {
            holder.checkBox.visibility = View.GONE
        }

        if (messages[position].read) {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.textGray))
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
        }

        // Checked state comes from selectedIds by msgId rather than by position, so it follows the
        // message if the list is reordered. For example, if msgId 42 is in selectedIds, its box is
        // ticked wherever that message lands.
        holder.checkBox.isChecked = selectedIds.contains(messages[position].msgId)
        holder.checkBox.tag = position

        val UTCTime = messages[position].created
        val time = DateUtils.isoToDotDateTime(UTCTime)
        holder.dateView.text = time

        val messageCategory = messages[position].parseMessageContentType()

        holder.titleView.text = messages[position].shortDesc

        holder.rootView.tag = position


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.broadcast_message_recycler_view_item, parent, false)
        return NotificationViewHolder(view, listenerRef)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // records id of checked notifications
    private var selectedIds: ArrayList<Long> = ArrayList()

    /**
     * to let adapter a list of selected notification ID for viewholder to bind
     */
    fun setSelectedIds(data: ArrayList<Long>) {
        // Keeps the caller's list by reference and does not notify the RecyclerView, so the caller
        // must refresh the adapter for a change to show; the other setters behave the same way.
        selectedIds = data
    }

    fun setMessages(data: List<MessageContentMoshi>) {
        messages = data
    }

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
    }
}
