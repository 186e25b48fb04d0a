/*
 * Holds the views of one invitation row and connects its root, decline and accept views to the
 * listener. Each click reads the position that onBindViewHolder stored in itemView.tag and
 * forwards it to the matching listener method. If the tag is not an Int, for example because the
 * row was never bound, the click is dropped. Views are looked up as nullable, so a layout without
 * one of these ids leaves that view null and unwired instead of failing.
 */
package app.invitation

import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class InvitationViewHolder(val  view: View, private val listener : InvitationListener) : RecyclerView.ViewHolder(view) {
    private val icon: ImageView? = view.findViewById(R.id.view_invitation_item_iv)
    val titleView: TextView? = view.findViewById(R.id.view_invitation_item_title)
    val descView: TextView? = view.findViewById(R.id.view_invitation_item_desc)
    val timeView: TextView? = view.findViewById(R.id.view_invitation_item_time)
    private val declineView: TextView? = view.findViewById(R.id.view_invitation_item_decline)
    private val acceptView: TextView? = view.findViewById(R.id.view_invitation_item_accept)
    private val rootView: LinearLayout? = view.findViewById(R.id.view_invitation_root)


    private fun onRootClick(holder: InvitationViewHolder, view: View) {
        // as? gives null for a missing or non-Int tag instead of throwing.
        val position = holder.itemView.tag as? Int
        if (position != null) {
            holder.listener?.onItemClick(position)
        }
    }

    private fun onDeclineClick(holder: InvitationViewHolder, view: View) {
        val position = holder.itemView.tag as? Int
        if (position != null) {
            holder.listener?.onDecline(position)
        }
    }

    private fun onAcceptClick(holder: InvitationViewHolder, view: View) {
        val position = holder.itemView.tag as? Int
        if (position != null) {
            holder.listener?.onAccept(position)
        }
    }

    /**
     * Click listeners are set once, when the holder is created. Holders are reused for other rows,
     * so the position is taken from the tag when the click happens, not captured here.
     */
    init {
        val root = rootView
        root?.setOnClickListener(View.OnClickListener { view ->
            onRootClick(
                this,
                view
            )
        })

        val decline = declineView
        decline?.setOnClickListener(View.OnClickListener { view ->
            onDeclineClick(
                this,
                view
            )
        })
        val accept = acceptView
        accept?.setOnClickListener(View.OnClickListener { view ->
            onAcceptClick(
                this,
                view
            )
        })
    }
}
