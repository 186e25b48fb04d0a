/*
 * Holds the views of one device message row and forwards row clicks and checkbox changes to a
 * weakly held ItemActionListener. The holder keeps no position itself: each callback reads it from
 * the view's tag, so binding code must tag the root view and the checkbox with an Int position.
 */
package app.devicemessage

import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 * ViewHolder of devicemessage RecyclerView
 */
class DeviceMessageItemHolder(view: View, private val listener: WeakReference<ItemActionListener>) : RecyclerView.ViewHolder(view), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    val rootView: View
    val iconView: ImageView = itemView.findViewById(R.id.iv_device_message_item)
    val checkBox: CheckBox = itemView.findViewById(R.id.checkbox_device_message)
    val titleView: TextView = itemView.findViewById(R.id.text_device_message_title)
    val dateView: TextView = itemView.findViewById(R.id.text_device_message_date)
    val fromView: TextView = itemView.findViewById(R.id.text_device_message_from)

    init {
        this.rootView = view
        this.rootView.setOnClickListener(this)
        checkBox.setOnCheckedChangeListener(this)
    }

    //checkbox 被点击时回调接口函数
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // A missing or non-Int tag, or a listener that has already been garbage collected, drops
        // the event; setting the checkbox state from code also lands here.
        val position = buttonView?.getTag() as? Int
        if (null != position) listener.get()?.onItemChecked(position, isChecked)
    }

    override fun onClick(v: View?) {
        val position = v?.getTag() as? Int
        if (null != position) listener.get()?.onItemClick(v, position)
    }
}
