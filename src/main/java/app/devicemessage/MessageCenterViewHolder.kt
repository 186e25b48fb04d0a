/*
 * Caches one message-center row's views and forwards clicks on the row to a weakly held
 * ItemClickListener, so the holder does not keep the listener alive.
 */
package app.devicemessage

import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

internal class MessageCenterViewHolder(view: View, listener: WeakReference<ItemClickListener>) :
    RecyclerView.ViewHolder(view), View.OnClickListener {

    val root: View = view
    val typeText: TextView = view.findViewById(R.id.text_message_type)
    val iconView: ImageView = view.findViewById(R.id.iv_message_center_icon)
    val redDot: TextView = view.findViewById(R.id.text_message_red_dot_tip)
    val descText: TextView = view.findViewById(R.id.text_message_desc)
    val dateText: TextView = view.findViewById(R.id.text_message_date)


    private val listenerRef: WeakReference<ItemClickListener> = listener

    override fun onClick(view: View?) {
        // The row's tag must hold an Int position set by the binding adapter, or this cast throws;
        // if the listener has been collected, the click is simply dropped.
        val position: Int = view?.tag as Int
        val listener: ItemClickListener? = listenerRef.get()
        listener?.onItemClick(view, position)
    }

    init {
        view.setOnClickListener(this)
    }
}
