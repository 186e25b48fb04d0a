/*
 * Lists past sweep tasks from the presenter's sweepHistorySubject in a RecyclerView backed by
 * SweepHistoryAdapter. It also receives that adapter's row callbacks. The host context must
 * implement HistoryMapInteraction, otherwise onAttach throws. Preview loads the task result
 * asynchronously, while open reads already cached task details. Both reach the host only when the
 * task's map is in the FINISHED state. Subscriptions live in a composite that is cleared when the
 * view is destroyed and replaced when a new view is created.
 */
package app.loadmap.history

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import alexa.errorHandler
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppHelper
import app.ui.binding.HistoryMapBinding
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference

class HistoryMapFragment : Fragment(), HistoryItemListener {
    private var viewModelRef: WeakReference<MapPresetPresenter>? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SweepHistoryAdapter? = null
    private var listenerRef: WeakReference<HistoryMapInteraction>? = null
    private var disposables = CompositeDisposable()

    override fun onItemPreview(index: Int) {
        // Uses the history list's current value; an index outside that list makes List.get throw,
        // and a missing list or task id returns quietly.
        val task = viewModelRef?.get()?.sweepHistorySubject?.value?.get(index) ?: return
        val tid = task.taskId ?: return
        // Loads the task result, finds the cached map whose id matches the result's explore map,
        // and is added to disposables so it stops with the view.
        viewModelRef?.get()?.loadTaskResult(tid)?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onError = errorHandler, onNext = { fr ->
            val mapId = fr.exploreMap.mapId
            viewModelRef?.get()?.let { vm ->
                val exp = vm.maps?.find { it.mapId == mapId }
                exp?.let { map ->
                    if(map.state == LoadStatus.FINISHED)
                        listenerRef?.get()?.showPreview(mapId)
                }
            }
        })?.let { disposables.add(it) }
    }

    override fun onItemOpen(position: Int) {
        // Unlike preview, a missing task id here shows an internal-error toast.
        val task = viewModelRef?.get()?.sweepHistorySubject?.value?.get(position)?.taskId ?: run{
            AppHelper.showToast(requireContext(), R.string.warning_internal_error)
            return
        }

        // Reads the task's details already held by the presenter, with no new load; a missing
        // entry or map id shows the same toast.
        val mapId = viewModelRef?.get()?.taskDetails?.get(task)?.value?.exploreMap?.mapId ?: run {
            AppHelper.showToast(requireContext(), R.string.warning_internal_error)
            return
        }
        val state = viewModelRef?.get()?.maps?.find {
            it.mapId == mapId
        }?.state

        // A state of null, meaning no cached map has this id, also returns here.
        if(state != LoadStatus.FINISHED)
            return
        listenerRef?.get()?.openMap(mapId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val actx = requireActivity()
        viewModelRef = WeakReference(ViewModelProvider(actx).get(MapPresetPresenter::class.java))

        try {
            // The host context must implement HistoryMapInteraction; otherwise the cast error is
            // rethrown with the context named.
            listenerRef = WeakReference(context as HistoryMapInteraction)
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString().plus(" must implement HistoryMapInteraction"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        disposables.clear()
        // Earlier subscriptions are cleared and a fresh composite is used for this view.
        disposables = CompositeDisposable()
        val binding = HistoryMapBinding.inflate(inflater, container, false)
        recyclerView = binding.historyRecyclerview
        val layoutManger = LinearLayoutManager(requireContext())
        layoutManger.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = layoutManger
        recyclerView?.addItemDecoration(SpacingDecoration(30))
        // The adapter is built only when the presenter and its map list exist; otherwise the field
        // keeps its previous value, which may be null.
        viewModelRef?.let { vm ->
            vm.get()?.maps?.let {
                adapter = SweepHistoryAdapter(
                    vm,
                    WeakReference(it), WeakReference(this))
            }
        }
        recyclerView?.adapter = adapter
        // Each emission hides the loading text and replaces the whole adapter data set before a
        // full refresh.
        viewModelRef?.get()?.sweepHistorySubject?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(onError = errorHandler, onNext = { res ->
            binding.loadingText.visibility = View.GONE
            adapter?.setData(res)
            adapter?.notifyDataSetChanged()
        })?.let { disposables.add(it) }

        return binding.root
    }

    override fun onDestroyView() {
        // Stops subscriptions tied to this view and detaches the adapter from the RecyclerView.
        disposables.clear()
        recyclerView?.adapter = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        viewModelRef = null
    }
}
