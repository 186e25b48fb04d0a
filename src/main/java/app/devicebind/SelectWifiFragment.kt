/*
 * Shows a pull-to-refresh list of Wi-Fi network names and reports the tapped one to the host
 * activity. Names come from the list given at construction or, when that list is empty, from a
 * scan started on WifiScanService, which holds this fragment weakly as its StringListCallback.
 * Every list passes through mergeConnectedWifi before it reaches the adapter. Each start or pull
 * triggers a refresh, and a two-second timer hides the spinner.
 */
package app.devicebind

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.device3.StringListCallback
import app.device3.WifiBand
import app.ui.binding.AddDeviceSelectWifiBinding
import com.dorrinia.android.robohome.service.device.WifiScanService
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class SelectWifiFragment : Fragment, StringListCallback, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    private var refreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private val disposables = CompositeDisposable()
    private val wifiList: List<String>
    private var adapter: WifiAdapter? = null
    private var listener: WeakReference<ISelectWifiFragmentListener>? = null
    private lateinit var viewModel: DeviceBindPresenter
    /**
     * Built at construction, before any view exists, and given only a weak reference so the
     * service does not keep the fragment alive.
     */
    private val wifiScanService: WifiScanService = WifiScanService(WeakReference(this))

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host activity must implement ISelectWifiFragmentListener and is held weakly; a
            // wrong host fails here with a message naming the activity, not at the first tap.
            listener = WeakReference<ISelectWifiFragmentListener>(requireActivity() as ISelectWifiFragmentListener)
        } catch (e: ClassCastException) {
            throw ClassCastException(
                requireActivity().toString() + " must implement ISelectWifiFragmentListener"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this is the same DeviceBindPresenter the activity sees;
        // mergeConnectedWifi reads it, so no list can be merged before onCreate.
        viewModel = ViewModelProvider(requireActivity()).get(
            DeviceBindPresenter::class.java
        )
    }

    /**
     * An empty list sends every refresh to a scan; the framework also uses this no-argument
     * constructor when it recreates the fragment.
     */
    constructor() : this(ArrayList())

    constructor(deviceWifiList: List<String>) : super() {
        this.wifiList = deviceWifiList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: AddDeviceSelectWifiBinding =
            AddDeviceSelectWifiBinding.inflate(inflater, container, false)
        adapter = WifiAdapter(WeakReference(this))
        recyclerView = binding.recyclerWifi
        recyclerView!!.adapter = adapter
        val li: LinearLayoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration: DividerItemDecoration = DividerItemDecoration(
            requireContext(),
            li.orientation
        )
        recyclerView!!.addItemDecoration(dividerItemDecoration)
        recyclerView!!.layoutManager = li
        refreshLayout = binding.layoutSwipeRefresh
        refreshLayout!!.setOnRefreshListener(this)
        return binding.root
    }

    override fun onClick(v: View?) {
        if (v == null || adapter == null) {
            return
        }

        // The last row never maps to an SSID: with 4 rows, a tap on position 3 reports an empty
        // string, as does a view with no adapter position.
        val lastPosition: Int = adapter!!.itemCount - 1
        val position: Int? = recyclerView?.getChildAdapterPosition(v)

        val wifiSsid: String? = if ((position == null) || (position == RecyclerView.NO_POSITION) || (position == lastPosition)) {
            ""
        } else {
            adapter!!.getWifi(
                position
            )
        }

        listener?.get()?.onWifiSelected(wifiSsid)
    }

    /**
     * The fragment outlives its view, so view references are dropped here. Later callbacks then
     * become no-ops through the null checks.
     */
    // The scan receiver is registered once, when the service is built, so it is dropped once too.
    override fun onDestroy() {
        wifiScanService.stopListening()
        super.onDestroy()
    }

    override fun onDestroyView() {
        recyclerView = null
        refreshLayout = null
        adapter = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Every start shows the spinner and refreshes, so returning to the screen rescans or
        // reloads the given list.
        refreshLayout?.isRefreshing = true
        onRefresh()
    }

    override fun onStringsReceived(result: List<String>) {
        if (adapter != null) {
            adapter!!.setWifiList(mergeConnectedWifi(result))
        }
    }

    override fun onRefresh() {
        // The spinner is hidden two seconds after the refresh, whenever results arrive; an error
        // becomes a -1 tick, so onNext still hides it.
        val was: Observable<Long> = Observable.timer(2, TimeUnit.SECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { _: Throwable ->
                Observable.just(-1L)
            }
        val subscription = was.subscribeBy(onNext = {
            refreshLayout?.isRefreshing = false
        })
        // Tracked so that onPause can drop a pending timer.
        disposables.add(subscription)
        if (wifiList.isEmpty()) {
            wifiScanService.startScan()
        } else {
            adapter?.setWifiList(mergeConnectedWifi(wifiList))
        }
    }

    override fun onPause() {
        super.onPause()
        disposables.clear()
    }

    private fun mergeConnectedWifi(stringList: List<String>): List<String> {
        // The list is copied, so the caller's list, including wifiList, is never changed.
        val result: ArrayList<String> = ArrayList<String>(stringList)
        val ssid: String? = wifiScanService.getConnectedSsid()
        val `is5G`: Boolean =
            wifiScanService.getWifiBand() === WifiBand.TYPE_5_G
        // 已连接的Wifi只有在支持5GWifi或其不是5GWifi时才放到列表首位
        val doAddFirst: Boolean =
            (ssid != null) && (viewModel.supports5GWifi() || (!viewModel.supports5GWifi() && !`is5G`))
        // Example: [A, B, C] with B connected on a non-5G band gives [B, A, C], and a connected D
        // gives [D, A, B, C]; if the presenter lacks 5G support and the band is 5G, the list stays
        // as given.
        if (doAddFirst && (ssid != null)) {
            if (result.contains(ssid)) {
                result.remove(ssid)
            }
            result.add(0, ssid)
        }
        return result
    }
}
