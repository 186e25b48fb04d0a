/*
 * Shows invitations in a RecyclerView. Each row is inflated from one layout and filled with the
 * owner nickname, device name and formatted creation date. Each row is also tagged with its
 * adapter position, so the view holder's click handlers can tell the shared listener which row was
 * tapped.
 */
package app.invitation

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.DateUtils
import com.dorrinia.android.common_models.moshi.InvitationMoshi

class InvitationAdapter(private val listener: InvitationListener) :
    RecyclerView.Adapter<InvitationViewHolder>() {
    private var invitations = ArrayList<InvitationMoshi>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): InvitationViewHolder {
        val context: Context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.view_invitation_message_content, parent, false)
        return InvitationViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: InvitationViewHolder, position: Int) {
        holder.titleView?.text = invitations[position]?.ownerNickname
        holder.descView?.text = invitations[position]?.deviceName
        invitations[position]?.created?.let {
            val displayTime = DateUtils.isoToDotDate(it)
            holder.timeView?.text = displayTime
        }
        // The holder reads this tag back when clicked. Rebinding a recycled holder overwrites it,
        // so the tag always matches the row now shown.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int {
        return invitations.size
    }

    fun setData(data: ArrayList<InvitationMoshi>) {
        // Keeps the given list itself rather than a copy. notifyDataSetChanged rebinds every row,
        // which also refreshes all position tags.
        invitations = data
        notifyDataSetChanged()
    }
}
