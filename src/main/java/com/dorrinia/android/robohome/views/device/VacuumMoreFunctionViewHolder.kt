/*
 * Holds the icon, title and clickable layout of one menu row. It turns a tap on that layout into a
 * CellClickListener callback that carries the ToolMenuItem the adapter stored in the layout's tag.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.map.CellClickListener
import app.map.ToolMenuItem
import java.lang.ref.WeakReference

class VacuumMoreFunctionViewHolder(private val rootView: View, private val listener: WeakReference<CellClickListener>) :
    RecyclerView.ViewHolder(rootView), View.OnClickListener {

        val iconView: ImageView = itemView.findViewById(R.id.vacuum_more_item_iv)
        val titleView: TextView = itemView.findViewById(R.id.vacuum_more_item_tv)
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.vacuum_more_item_constraint)


    init {
        itemLayout.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id ?: return) {
            R.id.vacuum_more_item_constraint -> {
                // The tag is set in onBindViewHolder. If the tag is missing or not a ToolMenuItem,
                // or the listener has already been collected, the tap does nothing.
                val cell = v.tag as? ToolMenuItem ?: return
                listener.get()?.onCellClick(cell)
            }
        }
    }
}
