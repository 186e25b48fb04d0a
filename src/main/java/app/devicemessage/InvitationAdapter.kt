/*
 * Binds a list of invitation records to rows that show a date, the device name, a title built
 * around the owner's nickname, and agree/reject buttons styled by invitation status. Each view
 * holder is created with the adapter's weak listener reference. Each button is tagged with the row
 * position it was bound for. setItems swaps in the list that later binds and getItemCount read.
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
import com.dorrinia.android.common_models.moshi.InvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import java.lang.ref.WeakReference

class InvitationAdapter(private var context: Context, private val listener: WeakReference<PositionListener?>) :
    RecyclerView.Adapter<InvitationViewHolder>() {
    private var items: List<InvitationMoshi> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvitationViewHolder {
        val view = LayoutInflater.from(this.context).inflate(
            R.layout.share_message_recycler_view_item, parent, false
        )
        return InvitationViewHolder(view, this.listener)
    }

    override fun onBindViewHolder(viewHolder: InvitationViewHolder, position: Int) {
        // Positions outside the current list are ignored, so the holder keeps whatever it showed
        // before.
        if (items.isNotEmpty() && position < items.size) {
            viewHolder.dateView.text =
                DateUtils.isoToDotDateTime(items[position].lastUpdated)
            // A null device name is shown as an empty string.
            viewHolder.descriptionView.text = items[position].deviceName ?: ""
            // The owner's nickname is substituted into the localized sentence through the
            // resource's format placeholder.
            viewHolder.titleView.text =
                String.format(
                    this.context.resources.getString(R.string.fragment_message_share_text_share_device_to_user),
                    items[position].ownerNickname
                )
            val agreeButton = viewHolder.agreeButton
            val rejectButton = viewHolder.rejectButton
            // INVITED shows both buttons, with agree in blue and decline in gray; ACCEPTED keeps
            // only a gray "agreed" button, and REJECTED or DISMISSED keep only a gray "declined"
            // button. Any other status leaves text, color and visibility as set by the item this
            // recycled holder showed before.
            if (items[position].invitationStatus == InvitationStatus.INVITED) {
                rejectButton.visibility = View.VISIBLE
                agreeButton.visibility = View.VISIBLE
                rejectButton.text = context.resources.getString(R.string.fragment_invitation_messages_button_decline)
                agreeButton.text = context.resources.getString(R.string.fragment_invitation_messages_button_agree)
                agreeButton.setBackgroundResource(R.drawable.btn_hollow_bg_blue)
                rejectButton.setBackgroundResource(R.drawable.btn_hollow_bg_gray)
                agreeButton.setTextColor(ContextCompat.getColor(context, R.color.buttonMainNormal))
                rejectButton.setTextColor(ContextCompat.getColor(context, R.color.textGray))
            } else if (items[position].invitationStatus == InvitationStatus.ACCEPTED) {
                agreeButton.visibility = View.VISIBLE
                agreeButton.text = context.getString(R.string.fragment_invitation_messages_button_agreed)
                agreeButton.setBackgroundResource(R.drawable.btn_hollow_bg_gray)
                agreeButton.setTextColor(ContextCompat.getColor(context, R.color.textGray))
                rejectButton.visibility = View.GONE
            } else if ((items[position].invitationStatus == InvitationStatus.REJECTED
                        || items[position].invitationStatus == InvitationStatus.DISMISSED)
            ) {
                rejectButton.visibility = View.VISIBLE
                rejectButton.text = context.resources.getText(R.string.fragment_invitation_messages_button_declined)
                rejectButton.setBackgroundResource(R.drawable.btn_hollow_bg_gray)
                rejectButton.setTextColor(ContextCompat.getColor(context, R.color.textGray))
                agreeButton.visibility = View.GONE
            }
            // The tags carry the position at bind time, so a click handler can find the matching
            // item, for example index 2 for the third row.
            agreeButton.tag = position
            rejectButton.tag = position
        }
    }

    /**
     * Ids follow the position, not the content, so the item at index 3 gets id 3 whatever
     * invitation it holds.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setItems(data: List<InvitationMoshi>) {
        // Nothing is copied: the adapter keeps the caller's list, and the adapter is not
        // notified here.
        items = data
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
