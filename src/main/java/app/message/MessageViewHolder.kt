/*
 * Finds and wires the child views of one message row, choosing the view ids by the row's view type
 * code. Only the field group for that type is filled and the rest stay null, which is why the
 * adapter writes to them through safe calls. Content and invitation handlers read the position the
 * adapter stored in itemView.tag at bind time and forward it to the listener. Title handlers
 * forward only the view type code.
 */
package app.message

import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MessageViewHolder(view: View, viewType: Int, listener: MessageActionListener) : RecyclerView.ViewHolder(view) {

    /**
     * Filled only for the three title codes.
     */
    var typeTitle: TextView? = null; private set
    var allReadButton: TextView? = null; private set
    var allClearButton: TextView? = null; private set

    /**
     * Content-row views, filled only for device and notification content codes. The ones with
     * private setters are bound by the adapter, and the private ones are used only inside this
     * class.
     */
    private var contentRoot: LinearLayout? = null
    var contentIcon: ImageView? = null; private set
    var contentTitle: TextView? = null; private set
    var contentDesc: TextView? = null; private set
    private var deleteButton: TextView? = null
    private var contentName: TextView? = null
    var contentTime: TextView? = null; private set
    var redDot: ImageView? = null; private set

    /**
     * Invitation-row views, filled only for the INVITATION_CONTENT code.
     */
    private var invitationRoot: LinearLayout? = null
    private var invitationIcon: ImageView? = null
    var invitationTitle: TextView? = null; private set
    var invitationDesc: TextView? = null; private set
    var invitationTime: TextView? = null; private set
    private var declineButton: TextView? = null
    private var acceptButton: TextView? = null

    init {
        if (viewType == MessageViewType.DEVICE_MESSAGE_TITLE.code ||
            viewType == MessageViewType.NOTIFICATION_MESSAGE_TITLE.code ||
            viewType == MessageViewType.INVITATION_MESSAGE_TITLE.code
        ) {
            typeTitle = view.findViewById(R.id.view_message_type_title)
            allReadButton = view.findViewById(R.id.view_message_all_read)
            allClearButton = view.findViewById(R.id.view_message_all_clear)

            // Title clicks carry no position, only the section's code, so the listener must work
            // out which section was tapped from that code.
            typeTitle?.setOnClickListener {
                listener.onTitleClicked(viewType)
            }
            allReadButton?.setOnClickListener {
                listener.onAllReadClicked(viewType)
            }
            allClearButton?.setOnClickListener {
                listener.onAllCleared(viewType)
            }
        } else if (viewType == MessageViewType.DEVICE_CONTENT.code ||
            viewType == MessageViewType.NOTIFICATION_CONTENT.code
        ) {
            contentIcon = view.findViewById(R.id.view_message_item_iv)
            contentTitle = view.findViewById(R.id.view_message_item_title)
            contentDesc = view.findViewById(R.id.view_message_item_desc)
            contentName = view.findViewById(R.id.view_message_item_name)
            // Notification rows share the device content layout but hide its name view.
            if (viewType == MessageViewType.NOTIFICATION_CONTENT.code) {
                contentName?.visibility = View.GONE
            }
            contentTime = view.findViewById(R.id.view_message_item_time)
            deleteButton = view.findViewById(R.id.view_message_item_delete)
            contentRoot = view.findViewById(R.id.view_message_root)
            redDot = view.findViewById(R.id.read_red_dot_iv)

            // The tag is checked as Int because a view's tag is null until the adapter's first
            // bind, so a click before then is ignored.
            contentRoot?.setOnClickListener {
                val tag = itemView.tag
                if (tag is Int) {
                    listener.onContentClicked(tag, viewType)
                }
            }
            deleteButton?.setOnClickListener {
                val tag = itemView.tag
                if (tag is Int) {
                    listener.onDeleteClicked(tag, viewType)
                }
            }
        } else if (viewType == MessageViewType.INVITATION_CONTENT.code) {
            invitationIcon = view.findViewById(R.id.view_invitation_item_iv)
            invitationTitle = view.findViewById(R.id.view_invitation_item_title)
            invitationDesc = view.findViewById(R.id.view_invitation_item_desc)
            invitationTime = view.findViewById(R.id.view_invitation_item_time)
            declineButton = view.findViewById(R.id.view_invitation_item_decline)
            acceptButton = view.findViewById(R.id.view_invitation_item_accept)
            invitationRoot = view.findViewById(R.id.view_invitation_root)

            // Invitation callbacks pass only the position, since there is a single invitation
            // content type.
            invitationRoot?.setOnClickListener {
                val tag = itemView.tag
                if (tag is Int) {
                    listener.onInvitationClicked(tag)
                }
            }
            declineButton?.setOnClickListener {
                val tag = itemView.tag
                if (tag is Int) {
                    listener.onDeclineClicked(tag)
                }
            }
            acceptButton?.setOnClickListener {
                val tag = itemView.tag
                if (tag is Int) {
                    listener.onAcceptClicked(tag)
                }
            }
        }
    }
}
