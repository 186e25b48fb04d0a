/*
 * Displays message records as rows in a RecyclerView list. setData installs the list. Each holder
 * is inflated from the message row layout with the shared listener and mode. onBindViewHolder
 * fills the holder and stores the row's position in the root view's tag.
 */
package app.message2

import ai.taldabex.android.vacuum.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.ui.DateUtils

import com.dorrinia.android.common_models.moshi.MessageContentMoshi

import java.util.ArrayList

class MessageAdapter(
    private val context: Context,
    private val listener: MessageItemListener,
    private val mode: Int
) : RecyclerView.Adapter<MessageViewHolder>() {

    private var messages: ArrayList<MessageContentMoshi> = arrayListOf()

    /**
     * Keeps the caller's list object itself rather than a copy, then asks for a full rebind; an
     * empty list shows no rows.
     */
    fun setData(data: ArrayList<MessageContentMoshi>) {
        messages = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_message_content, parent, false)
        return MessageViewHolder(view, listener, mode)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // A read flag that is false or null counts as unread, so the dot is shown.
        if (messages[position]?.read == true) {
            // 已读，不显示小红点
            holder.getRedDotView()?.visibility = View.GONE
        } else {
            // 未读，显示小红点
            holder.getRedDotView()?.visibility = View.VISIBLE
        }
        holder.getTitleView()?.text = messages[position].title
        holder.getTimeView()?.text = DateUtils.isoToDotDate(messages[position].created)
        holder.getDescView()?.text = messages[position].deviceContent?.message
        // The holder's click handlers read this tag back as the item position.
        holder.getRootView().tag = position
    }

    override fun getItemCount(): Int {
        return messages.size
    }

}
