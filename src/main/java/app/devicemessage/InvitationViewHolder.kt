/*
 * Holds the views of one invitation row and passes each button tap to a weakly held listener,
 * which gets the row position read from the tapped button's tag.
 */
package app.devicemessage

import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 * ViewHolder of the message centre's invitation list: agree accepts and reject declines the
 * invitation whose position the adapter stored in the button's tag.
 */
class InvitationViewHolder(view: View, private val listener: WeakReference<PositionListener?>) :
    RecyclerView.ViewHolder(view) {

    /**
     * The views are looked up once, when the holder is created, and are reused on each rebind.
     */
    val titleView: TextView = itemView.findViewById(R.id.text_share_message_title)
    val descriptionView: TextView = itemView.findViewById(R.id.text_share_message_desc)
    val dateView: TextView = itemView.findViewById(R.id.text_share_message_date)
    val agreeButton: Button = itemView.findViewById(R.id.button_share_message_agree)
    val rejectButton: Button = itemView.findViewById(R.id.button_share_message_reject)

    /**
     * A tap does nothing if its tag is not an Int or the listener has been collected. The adapter
     * must set each button's tag on bind.
     */
    init {
        agreeButton.setOnClickListener { v ->
            val position = v.tag as? Int
            if (null != position) listener.get()?.onPositionSelected(position)
        }
        rejectButton.setOnClickListener { v ->
            val position = v.tag as? Int
            if (null != position) listener.get()?.onPositionRemoved(position)
        }
    }
}
