/*
 * Shows a sectioned message list in a RecyclerView, built from a flat list of MessageItem rows
 * whose type picks both the layout and the binding. A device title header always sits at index 0:
 * init adds it, and setItems adds it again before the caller's rows. The three setters for device,
 * notification and invitation lists only store the list objects and trigger no refresh. Those
 * lists are read at bind time to show or hide the title rows' all-read and clear buttons, so set
 * them before setItems, whose full refresh rebinds every row. Clicks travel from MessageViewHolder
 * to the listener, keyed by the position this adapter writes into each row view's tag.
 */
package app.message

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.DateUtils
import com.dorrinia.android.common_models.moshi.InvitationMoshi
import com.dorrinia.android.common_models.moshi.MessageContentMoshi

class MessageAdapter(
    private val context: Context,
    private val listener: MessageActionListener
) : RecyclerView.Adapter<MessageViewHolder>() {

    /**
     * Rows in display order, with the header at index 0, so every position handed to the listener
     * counts the header.
     */
    private var items = ArrayList<MessageItem>()
    /**
     * The three source lists are only checked for emptiness when title rows bind; because the
     * adapter keeps the caller's list objects, later changes to them show on the next bind.
     */
    private var deviceMessages: ArrayList<MessageContentMoshi> = ArrayList()
    private var notificationMessages: ArrayList<MessageContentMoshi> = ArrayList()
    private var invitationMessages: ArrayList<InvitationMoshi> = ArrayList()

    /**
     * Ensures that before setItems is ever called, getItemCount is already 1 and the device title
     * row can bind.
     */
    init {
        // Add default header
        items.add(
            MessageItem(
                type = MessageViewType.DEVICE_MESSAGE_TITLE,
                title = context.getString(R.string.fragment_messages_devices_title)
            )
        )
    }

    /**
     * Stores the list without notifying, so a visible header keeps its old button visibility until
     * something rebinds it.
     */
    fun setDeviceMessages(messages: ArrayList<MessageContentMoshi>) {
        deviceMessages = messages
    }

    fun setNotificationMessages(messages: ArrayList<MessageContentMoshi>) {
        notificationMessages = messages
    }

    fun setInvitationMessages(messages: ArrayList<InvitationMoshi>) {
        invitationMessages = messages
    }

    /**
     * Rebuilds the list as header plus newItems. For example, two device rows give an item count
     * of 3, at positions 1 and 2. The rows of newItems are copied in, so later changes to that
     * list are not seen.
     */
    fun setItems(newItems: ArrayList<MessageItem>) {
        items.clear()
        items.add(
            MessageItem(
                type = MessageViewType.DEVICE_MESSAGE_TITLE,
                title = context.getString(R.string.fragment_messages_devices_title)
            )
        )
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Maps the code from getItemViewType to a layout: the three title codes share one layout and
     * the two content codes share another. Unknown codes fall back to the title layout, but the
     * holder then looks up no views for them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = when (viewType) {
            MessageViewType.DEVICE_MESSAGE_TITLE.code, MessageViewType.INVITATION_MESSAGE_TITLE.code, MessageViewType.NOTIFICATION_MESSAGE_TITLE.code ->
                LayoutInflater.from(parent.context).inflate(R.layout.view_message_title, parent, false)
            MessageViewType.NOTIFICATION_CONTENT.code, MessageViewType.DEVICE_CONTENT.code ->
                LayoutInflater.from(parent.context).inflate(R.layout.view_message_content, parent, false)
            MessageViewType.INVITATION_CONTENT.code ->
                LayoutInflater.from(parent.context).inflate(R.layout.view_invitation_message_content, parent, false)
            MessageViewType.EMPTY.code ->
                LayoutInflater.from(parent.context).inflate(R.layout.view_message_empty, parent, false)
            else ->
                LayoutInflater.from(parent.context).inflate(R.layout.view_message_title, parent, false)
        }
        // The holder gets the code so it knows which view ids to find and which callbacks to wire.
        return MessageViewHolder(view, viewType, listener)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val item = items[position]

        when (item.type) {
            MessageViewType.DEVICE_MESSAGE_TITLE -> {
                holder.typeTitle?.text = context.getString(R.string.fragment_messages_devices_title)
                // A section's buttons are shown only when its source list is non-empty. For
                // example, with no device messages set, the header shows only its title.
                if (deviceMessages.isEmpty()) {
                    holder.allReadButton?.visibility = View.GONE
                    holder.allClearButton?.visibility = View.GONE
                } else {
                    holder.allReadButton?.visibility = View.VISIBLE
                    holder.allClearButton?.visibility = View.VISIBLE
                }
            }

            MessageViewType.NOTIFICATION_MESSAGE_TITLE -> {
                holder.typeTitle?.text = context.getString(R.string.fragment_message_notification_title)
                if (notificationMessages.isEmpty()) {
                    holder.allReadButton?.visibility = View.GONE
                    holder.allClearButton?.visibility = View.GONE
                } else {
                    holder.allReadButton?.visibility = View.VISIBLE
                    holder.allClearButton?.visibility = View.VISIBLE
                }
            }

            // The invitation header never shows the all-read or clear buttons, whatever
            // invitations are set.
            MessageViewType.INVITATION_MESSAGE_TITLE -> {
                holder.typeTitle?.text = context.getString(R.string.fragment_invitation_messages_title)
                holder.allReadButton?.visibility = View.GONE
                holder.allClearButton?.visibility = View.GONE
            }

            MessageViewType.DEVICE_CONTENT -> {
                holder.contentIcon?.setImageBitmap(
                    BitmapFactory.decodeResource(context.resources, R.mipmap.fragment_message_device_icon)
                )

                // The let block ends in an if that yields Unit, so the run branch fires only when
                // deviceContent is null, and such a row shows the red dot as unread.
                items[position].deviceContent?.let {
                    if (it.read) {
                        holder.redDot?.visibility = View.GONE
                    } else {
                        holder.redDot?.visibility = View.VISIBLE
                    }
                } ?: run {
                    holder.redDot?.visibility = View.VISIBLE
                }

                // Null content gives null text, which leaves the view blank and clears anything
                // left over from a recycled row.
                holder.contentTitle?.text = items[position].deviceContent?.title
                holder.contentDesc?.text = items[position].deviceContent?.shortDesc


                // Time is set when created is present and cleared otherwise; DateUtils.isoToDotDate
                // formats the ISO created string.
                items[position].deviceContent?.created?.let { created ->
                    holder.contentTime?.text = DateUtils.isoToDotDate(created)
                } ?: run {
                    holder.contentTime?.text = ""
                }

            }

            MessageViewType.NOTIFICATION_CONTENT -> {
                items[position].notificationContent?.let {
                    if (it.read) {
                        holder.redDot?.visibility = View.GONE
                    } else {
                        holder.redDot?.visibility = View.VISIBLE
                    }
                } ?: run {
                    holder.redDot?.visibility = View.VISIBLE
                }

                holder.contentIcon?.setImageBitmap(
                    BitmapFactory.decodeResource(context.resources, R.mipmap.fragment_bottom_message_icon_selected)
                )

                holder.contentTitle?.text = items[position].notificationContent?.title
                holder.contentDesc?.text = items[position].notificationContent?.shortDesc

                // The time is written only when created is present; otherwise the view keeps
                // whatever text it already had.
                items[position].notificationContent?.created?.let { created ->
                    holder.contentTime?.text = DateUtils.isoToDotDate(created)
                }
            }

            MessageViewType.INVITATION_CONTENT -> {
                // Invitation rows use the owner's nickname as the title and the device name as the
                // description.
                holder.invitationTitle?.text = items[position].invitation?.ownerNickname
                holder.invitationDesc?.text = items[position].invitation?.deviceName

                items[position].invitation?.created?.let { created ->
                    holder.invitationTime?.text = DateUtils.isoToDotDate(created)
                }
            }

            else -> {}
        }

        // Written on every bind because recycled holders move between positions; the holder's
        // click handlers read this tag to learn which row was tapped.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int = items.size

    /**
     * A null type falls to EMPTY's code 1. For example, MessageItem() with no type gets code 1 and
     * the empty layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item.type) {
            MessageViewType.DEVICE_MESSAGE_TITLE -> MessageViewType.DEVICE_MESSAGE_TITLE.code
            MessageViewType.NOTIFICATION_MESSAGE_TITLE -> MessageViewType.NOTIFICATION_MESSAGE_TITLE.code
            MessageViewType.INVITATION_MESSAGE_TITLE -> MessageViewType.INVITATION_MESSAGE_TITLE.code
            MessageViewType.INVITATION_CONTENT -> MessageViewType.INVITATION_CONTENT.code
            MessageViewType.DEVICE_CONTENT -> MessageViewType.DEVICE_CONTENT.code
            MessageViewType.NOTIFICATION_CONTENT -> MessageViewType.NOTIFICATION_CONTENT.code
            else -> MessageViewType.EMPTY.code
        }
    }
}
