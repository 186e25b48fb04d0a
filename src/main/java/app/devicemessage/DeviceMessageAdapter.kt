/*
 * Binds device messages to RecyclerView rows, showing each message's device name, short
 * description, formatted date and a device picture. The picture comes from DeviceRegistry. The ids
 * and color of a device found in the primary user repository are preferred, then the ids carried
 * in the message, and a bundled default icon is used when no bitmap results. Selection, checkable
 * mode and read styling follow the state pushed in by setMessages, setSelectedIds and
 * setCheckable. Row positions go into view tags for the weakly held ItemActionListener.
 */
package app.devicemessage

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.context.UserRepository
import app.device3.DeviceColor
import app.device3.DeviceRegistry
import app.ui.DateUtils
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import java.lang.ref.WeakReference

class DeviceMessageAdapter(context: Context, listener: WeakReference<ItemActionListener>) :
    RecyclerView.Adapter<DeviceMessageItemHolder>() {
    private var context: Context = context
    private var messages: List<MessageContentMoshi> = ArrayList()
    private var checkable = false
    private val listenerRef: WeakReference<ItemActionListener> = listener

    override fun onBindViewHolder(holder: DeviceMessageItemHolder, position: Int) {
        // Binds only when the position falls inside the current list, so a position past the end
        // of a newly set list leaves the row content untouched instead of throwing.
        if (messages.size > 0 && messages.size > position) {
            if (checkable) {
                holder.checkBox.visibility = View.VISIBLE
            } else {
                holder.checkBox.visibility = View.GONE
            }
            val messageCategory = messages[position].parseMessageContentType()

            holder.dateView.text = DateUtils.isoToDotDateTime(messages[position].created)

            // A message without deviceContent yields null for the device name and for all three
            // ids read below.
            holder.fromView.text = messages[position].deviceContent?.deviceName

            holder.titleView.text = messages[position].shortDesc

            val deviceModelId = messages[position].deviceContent?.modelId
            val manufacturerId = messages[position].deviceContent?.manufacturerId
            val deviceId = messages[position].deviceContent?.deviceId


            var bitmap: Bitmap? = null
            // A stored device with this deviceId wins and supplies its own ids plus its "color"
            // property, with an empty name when that is absent. Otherwise the message's
            // manufacturerId and modelId are used with an empty color name. Example: deviceId null
            // with both ids set takes the message-id lookup, and if either id is also null, bitmap
            // stays null.
            if (deviceId != null){
                val device = UserRepository.primaryRepository.findDevice(deviceId)
                if (device != null){
                    bitmap = DeviceRegistry.instance.getDeviceBitmap(
                        device.manufacturerId!!,
                        device.modelId!!,
                        DeviceColor.fromName(device.properties?.get("color") ?: "")
                    )
                }else{
                    if (manufacturerId != null && deviceModelId != null){
                        bitmap = DeviceRegistry.instance.getDeviceBitmap(
                            manufacturerId,
                            deviceModelId,
                            DeviceColor.fromName("")
                        )
                    }
                }
            }else{
                if (manufacturerId != null && deviceModelId != null){
                    bitmap = DeviceRegistry.instance.getDeviceBitmap(
                        manufacturerId,
                        deviceModelId,
                        DeviceColor.fromName("")
                    )
                }
            }


            // A null bitmap from any branch, including a registry miss, falls back to the default
            // device icon, which is decoded again on every bind.
            if (bitmap == null){
                holder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.default_device))
            }else{
                holder.iconView.setImageBitmap(bitmap)
            }

            Log.e("=test=","onn bindview:"+messages.size)

            // Both colors are set explicitly because holders are recycled and would otherwise keep
            // the previous row's color.
            if (messages[position].read) {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.textGray))
            }else{
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
            }
            holder.checkBox.isChecked = selectedIds.contains(messages[position].msgId)
            holder.checkBox.tag = position
        }
        // The root tag is set even when the position is out of range, so click handling always
        // finds an Int tag on the row.
        holder.rootView.tag = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceMessageItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.device_message_recycler_view_item, parent, false)
        return DeviceMessageItemHolder(view, listenerRef)
    }

    fun setMessages(data: List<MessageContentMoshi>) {
        messages = data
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
        // Replaces the selection reference without refreshing, so the caller must notify the
        // adapter after changing it.
        selectedIds = data
    }

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
    }
}
