/*
 * Shows three fixed message-center rows, device at index 0, share at 1 and broadcast at 2, each
 * filled from a MessageItem plus an icon. Each item setter replaces one slot and redraws the whole
 * list, while setIcons only swaps the icon lists, so new icons appear at the next bind. Every
 * holder gets the weak click listener, and each row's root is tagged with its position so clicks
 * can be reported.
 */
package app.devicemessage

import ai.taldabex.android.vacuum.R
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.robot.BuildFlavor
import app.ui.DateUtils
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Adapter for MessageCenter
 */
internal class MessageCenterAdapter(
        private val listener: WeakReference<ItemClickListener>) : RecyclerView.Adapter<MessageCenterViewHolder>() {
    /**
     * Always three slots; the setters replace entries but never resize, so getItemCount stays 3.
     */
    private val deviceItems = arrayOf(MessageItem(), MessageItem(), MessageItem())
    /**
     * Both lists are indexed by row position and start empty, so setIcons must supply at least
     * three entries each before rows bind, or the lookup throws.
     */
    private var icons = ArrayList<Bitmap?>()
    private var noMsgIcons = ArrayList<Bitmap?>()

    override fun onBindViewHolder(holder: MessageCenterViewHolder, position: Int) {
        // With read-state icons, a read item takes its icon from icons and an unread one from
        // noMsgIcons; otherwise icons is used either way.
        if(BuildFlavor.getInstance().hasReadStateIcons()) {
            if( deviceItems[position].isRead) {
                holder.iconView.setImageBitmap(icons[position] )
            }
            else
                holder.iconView.setImageBitmap(noMsgIcons[position] )
        }
        else
            holder.iconView.setImageBitmap(icons[position] )

        deviceItems[position].typeName?.let{
           holder.typeText.text = it
        }
        val level = deviceItems[position].level
        // Level 0 hides the badge; any other value, for example 3, shows it with the text "3".
        if(level == 0) {
            holder.redDot.visibility = View.GONE
        }
        else
        {
            holder.redDot.visibility = View.VISIBLE
            holder.redDot.text = level.toString()
        }
        deviceItems[position].description?.let{
            holder.descText.text = it
        }
        // A null or empty date leaves the date text as it was.
        deviceItems[position].date?.let{
            if( it.isNotEmpty() ) {
                holder.dateText.text = DateUtils.isoToDotDate(it)
            }
        }
        //bind data
        holder.root.tag = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageCenterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.fragment_message_center_recyclerview_item, parent, false /* attach to parent */)
        return MessageCenterViewHolder(v, listener)
    }

    fun setDeviceItem(deviceItem: MessageItem) {
        deviceItems[0] = deviceItem
        notifyDataSetChanged()
    }

    fun setIcons(logos :ArrayList<Bitmap?>, nologos :ArrayList<Bitmap?>){
        icons = logos
        noMsgIcons = nologos
    }
    fun setBroadcastItem(broadcastItem: MessageItem) {
        deviceItems[2] = broadcastItem
        notifyDataSetChanged()
    }

    fun setShareItem(shareItem: MessageItem) {
        deviceItems[1] = shareItem
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = deviceItems.size

    override fun getItemId(position: Int): Long = position.toLong()

}
