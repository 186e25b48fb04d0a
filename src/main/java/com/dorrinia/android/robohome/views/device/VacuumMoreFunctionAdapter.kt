/*
 * Feeds a list of ToolMenuItem entries into a RecyclerView, where each row shows the item's icon
 * and text. The item itself is stored as the tag of the row layout, so the view holder's click
 * handler can hand it back to the CellClickListener. Every holder gets the same weak listener
 * reference, so rows do not keep the listener alive.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.map.CellClickListener
import app.map.ToolMenuItem
import java.lang.ref.WeakReference
import java.util.ArrayList

class VacuumMoreFunctionAdapter(private val listener:WeakReference<CellClickListener>): RecyclerView.Adapter<VacuumMoreFunctionViewHolder>() {

    private var cellData: List<ToolMenuItem> = ArrayList()

    override fun onBindViewHolder(holder: VacuumMoreFunctionViewHolder, position: Int) {
        if (position >= cellData.size){
            return
        }
        val context = holder.iconView.context
        val data = cellData[position]
        holder.iconView.setImageBitmap(data.loadIcon(context))
        holder.titleView.text = data.loadText(context)
        holder.itemLayout.tag = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VacuumMoreFunctionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.widget_vacuum_more_function_recyclerview_item, parent, false)
        return VacuumMoreFunctionViewHolder(itemView, listener)
    }

    fun setCellData(items: List<ToolMenuItem>){
        // Only the list reference is replaced. Nothing here notifies the RecyclerView, so the
        // caller has to refresh the adapter after setting new items.
        cellData = items
    }

    override fun getItemCount(): Int {
        return cellData.size
    }
}
