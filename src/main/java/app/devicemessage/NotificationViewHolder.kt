package app.devicemessage

import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 * ViewHolder of the broadcast message list. Like DeviceMessageItemHolder, it reports positions
 * from the Int tags the adapter stores; a long press on the row stands for its click.
 */
class NotificationViewHolder(view: View, private val listener: WeakReference<ItemEventListener>) :
    RecyclerView.ViewHolder(view), View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

    val rootView: View = view
    val checkBox: CheckBox = itemView.findViewById(R.id.checkbox_broadcast_message)
    val titleView: TextView = itemView.findViewById(R.id.text_broadcast_message_title)
    val dateView: TextView = itemView.findViewById(R.id.text_broadcast_message_date)

    init {
        rootView.setOnLongClickListener(this)
        checkBox.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val position = buttonView?.tag as? Int
        if (null != position) listener.get()?.onItemChecked(position, isChecked)
    }

    override fun onLongClick(v: View?): Boolean {
        val position = v?.tag as? Int ?: return false
        listener.get()?.onItemLongClick(v, position)
        return true
    }
}
