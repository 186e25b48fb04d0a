/*
 * Shows a list of TaskResultWrapper entries as sweep-history cells, which setItems replaces as a
 * whole. Each cell binds only its wrapper's task and gets the listener given at construction.
 */
package app.sweep

import ai.taldabex.android.vacuum.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class SweepHistoryAdapter(cellListener: SweepHistoryViewHolder.SweepHistoryListener) :
    RecyclerView.Adapter<SweepHistoryViewHolder>() {
    private val items: MutableList<TaskResultWrapper> = ArrayList()
    private val cellListener: SweepHistoryViewHolder.SweepHistoryListener

    init {
        this.cellListener = cellListener
    }

    /**
     * Positions at or past the end give null instead of throwing.
     */
    fun getItem(position: Int): TaskResultWrapper? {
        if (position >= items.size) {
            return null
        }
        return items.get(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SweepHistoryViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.view_sweep_history_cell, parent, false)
        return SweepHistoryViewHolder(view as ViewGroup)
    }

    override fun onBindViewHolder(holder: SweepHistoryViewHolder, position: Int) {
        // Set before bindTask, because bindTask ends by calling the listener's onTaskSelected;
        // recycled holders get the listener again here.
        holder.setListener(cellListener)
        val wrapper: TaskResultWrapper = items.get(position)
        holder.bindTask(wrapper.task)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(list: List<TaskResultWrapper>) {
        this.items.clear()
        this.items.addAll(list)
        // The whole list is replaced, so every visible row is rebound.
        notifyDataSetChanged()
    }
}
