/*
 * Lists saved map presets from the activity-scoped presenter and turns row taps into host
 * callbacks. onAttach gets the presenter and requires the host context to implement
 * LoadMapInteraction. onCreateView builds the list and subscribes to the preset stream, which
 * refreshes the count banner and the rows. A tapped position is mapped to a map id through the
 * presenter's current preset list and is forwarded only once that map has FINISHED loading.
 */
package app.loadmap.history

import ai.taldabex.android.vacuum.R
import alexa.errorHandler
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppHelper
import app.ui.binding.PresetMapBinding
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference

/**
 * Lists the saved map presets together with their map thumbnails.
 */
class SweepHistoryFragment : Fragment(), MapProgressListener {

    private var viewModel: WeakReference<MapPresetPresenter>? = null

    private var countText: TextView? = null
    private var historyList: RecyclerView? = null
    private var emptyView: TextView? = null
    private var adapter: MapPresetAdapter? = null

    private var interaction: WeakReference<LoadMapInteraction>? = null

    private var disposables = CompositeDisposable()

    /**
     * Reads the count from the presenter rather than from the emitted list and returns unchanged
     * if the presenter is gone. With 4 presets the banner shows 4 and 6 - 4 = 2 free slots; with
     * 0, the list and banner are hidden and the empty text is shown.
     */
    private fun updateEmptyState() {
        val count = viewModel?.get()?.presetCount ?: return

        if (count == 0) {
            historyList?.visibility = View.GONE
            countText?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        } else {
            historyList?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        }

        val freeSlot = 6 - count

        if (count == 0) {
            // No map exists, hide banner
            if (count == 6 || count == 0)
                countText?.visibility = View.GONE
        } else {
            countText?.visibility = View.VISIBLE
            countText?.let {
                it.text = String.format(
                    requireContext().resources.getString(R.string.fragment_load_map_text_saved_map_count), count, freeSlot
                )
            }
        }
    }

    override fun onPoseUpdated(position: Int) {
        // The position indexes the presenter's current preset list; if the presenter or that list
        // is missing, an internal error alert is shown instead.
        val mapId = viewModel?.get()?.presetsSubject?.value?.get(position)?.mapId
        if (mapId == null) {
            AppHelper.showAlert(this.requireContext(), R.string.warning_internal_error)
            return
        }

        val mapData = viewModel?.get()?.maps?.firstOrNull {
            it.mapId == mapId
        }

        // This also returns when no cached map has this id, because the null state differs from
        // FINISHED.
        if (mapData?.state != LoadStatus.FINISHED) {
            return
        }

        // More options requested
        interaction?.get()?.onMoreOptions(mapId)
    }

    /**
     * Same lookup as onPoseUpdated, but a ready map is reported as selected rather than opened for
     * options.
     */
    override fun onProgressChanged(position: Int) {
        val mapId = viewModel?.get()?.presetsSubject?.value?.get(position)?.mapId
        if (mapId == null) {
            AppHelper.showAlert(this.requireContext(), R.string.warning_internal_error)
            return
        }

        val mapData = viewModel?.get()?.maps?.firstOrNull {
            it.mapId == mapId
        }

        if (mapData?.state != LoadStatus.FINISHED) {
            return
        }

        // Map Selected
        interaction?.get()?.onMapSelected(mapId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Scoped to the activity, so every fragment of that activity asking for this class
        // receives the same instance.
        val presenter = ViewModelProvider(requireActivity()).get(MapPresetPresenter::class.java)
        viewModel = WeakReference(presenter)

        try {
            interaction = WeakReference(context as LoadMapInteraction)
        } catch (e: ClassCastException) {
            throw ClassCastException(
                "$context must implement LoadMapInteraction"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Disposes subscriptions left from an earlier view and starts a fresh container, since a
        // disposed CompositeDisposable immediately disposes anything added later.
        disposables.dispose()
        disposables = CompositeDisposable()

        val binding = PresetMapBinding.inflate(inflater, container, false)

        countText = binding.presetCountText
        historyList = binding.presetRecyclerView
        emptyView = binding.emptyText

        historyList?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        historyList?.addItemDecoration(SpacingItemDecoration(30))

        // Without a presenter or cache list no adapter is created, so the list stays empty.
        viewModel?.get()?.maps?.let { bitmaps ->
            viewModel?.let { vm ->
                adapter = MapPresetAdapter(vm, WeakReference(bitmaps), WeakReference(this))
            }
        }

        historyList?.adapter = adapter

        // An empty emission leaves the adapter untouched; updateEmptyState hides the list instead
        // when the presenter's count is zero.
        val disposable = viewModel?.get()?.presetsSubject?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = errorHandler, onNext = { preset ->
                // Update count and empty view
                updateEmptyState()
                if (preset.isNotEmpty()) {
                    adapter?.setData(preset)
                    adapter?.notifyDataSetChanged()
                }
            })
        disposable?.let { disposables.add(it) }

        return binding.root
    }

    override fun onDestroyView() {
        // Ends the preset subscription together with the view.
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        viewModel = null
    }
}
