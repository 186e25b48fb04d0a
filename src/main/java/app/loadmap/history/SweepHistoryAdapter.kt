/*
 * Binds a list of sweep tasks to rows that each show the task's date and map image. For each bound
 * row it asks the presenter for that task's result, finds the cached map whose id matches the
 * result's explored map, fills the holder and asks the presenter to select that map. Subscriptions
 * are tracked per position and per holder in one shared CompositeDisposable. Rebinding cancels
 * stale loads, and detaching from the RecyclerView cancels all of them.
 */
package app.loadmap.history

import ai.taldabex.android.vacuum.R
import alexa.errorHandler
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.robot.BuildFlavor
import app.ui.DateUtils
import com.dorrinia.android.common_models.moshi.TaskMoshi
import com.dorrinia.android.common_models.moshi.TaskResultMoshi
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference

internal class SweepHistoryAdapter(val viewModel: WeakReference<MapPresetPresenter>, val mapCacheData: WeakReference<MutableList<LoadMapCacheData>>, private val listener: WeakReference<HistoryItemListener>) :
    RecyclerView.Adapter<SweepHistoryViewHolder>() {

    private val tasks: ArrayList<TaskMoshi> = ArrayList()

    private val taskCache: HashMap<Int, Disposable> = hashMapOf()
    private val holderLoads: HashMap<SweepHistoryViewHolder, Disposable> = hashMapOf()
    private val compositeDisposable = CompositeDisposable()

    /**
     * Does not notify the RecyclerView, so rows change only when the caller notifies the adapter
     * itself.
     */
    fun setData(data: List<TaskMoshi>) {
        tasks.clear()
        tasks.addAll(data)
    }

    override fun onBindViewHolder(holder: SweepHistoryViewHolder, position: Int) {
        if (tasks.isEmpty()) {
            return
        }

        holder.showLoading()

        // Each position has one subscription. Rebinding a position or a holder cancels its earlier
        // load before starting a new one.
        taskCache[position]?.let { compositeDisposable.remove(it) }
        holderLoads.remove(holder)?.let { compositeDisposable.remove(it) }

        // If the presenter is gone or returns no observable, the holder is left in the loading
        // state set just above.
        viewModel.get()?.loadTaskResult(tasks[position].taskId)?.let { observable ->

            val cache = observable.subscribeBy(onError = errorHandler) { historyData: TaskResultMoshi ->
                val data = mapCacheData.get()?.find { it.mapId == historyData.exploreMap.mapId } ?: return@subscribeBy

                val created = DateUtils.formatDateTime(tasks[position].created, 3, 3) ?: ""
                holder.setPosition(position)
                holder.bindMapData(created, data)

                // Every delivered result also selects its map in the presenter, so the load that
                // finishes last decides the selection.
                viewModel.get()?.selectMap(data.mapId)
            }
            if (cache != null) {
                taskCache[position] = cache
                holderLoads[holder] = cache
                compositeDisposable.add(cache)
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // clear disposes every tracked load but keeps the container usable if the adapter is
        // attached again.
        compositeDisposable.clear()
        taskCache.clear()
        holderLoads.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SweepHistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_load_map_sweep_history_item, parent, false)
        val holder = SweepHistoryViewHolder(view, listener)
        if (BuildFlavor.instance.isWhiteBackgroundBrand) {
            holder.mapImage.background = null
            holder.mapImage.setBackgroundColor(Color.WHITE)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return tasks.size
    }
}
