/*
 * Scans for Bluetooth devices and lists them in a swipe-to-refresh list. Tapping a row hands that
 * device to the shared presenter and tells the host activity. A scan starts 300 ms after each
 * resume and on each pull to refresh, and found devices flow from the scanner through
 * onDeviceFound into the adapter. Pausing cancels a pending auto-scan and stops the scanner.
 * Destroying the view drops the view and adapter references, so later scanner callbacks find
 * nothing to update.
 */
package app.devicebind

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.device3.BleScanner
import app.device3.BluetoothListener
import app.ui.binding.ChooseDeviceBinding
import java.lang.ref.WeakReference

class DeviceListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, BluetoothListener, View.OnClickListener {

    private var deviceList: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var adapter: BleDeviceAdapter? = null
    private lateinit var handler: Handler
    private lateinit var viewModel: DeviceBindPresenter
    /**
     * Built with the fragment itself as its BluetoothListener, held weakly, and created before any
     * view exists.
     */
    private val scanner = BleScanner(WeakReference(this))
    private var listener: WeakReference<ChooseDeviceListener>? = null
    private var autoScan: Runnable? = null

    private fun onScanButtonClicked(view: View) {
        listener?.get()?.onRescanClicked()
    }

    private fun stopRefreshing(ref: WeakReference<SwipeRefreshLayout?>) {
        ref.get()?.apply {
            isRefreshing = false
        }
    }

    private fun startRefreshing(ref: WeakReference<SwipeRefreshLayout?>, f: DeviceListFragment) {
        ref.get()?.apply {
            isRefreshing = true
        }
        f.onRefresh()
    }

    override fun onPause() {
        super.onPause()
        swipeRefresh?.isRefreshing = false
        // Removes the auto-scan posted in onResume if it has not run yet, so a pause within 300 ms
        // of resuming does not start a scan afterwards.
        autoScan?.let { swipeRefresh?.removeCallbacks(it) }
        autoScan = null
        scanner.stopScan()
    }

    override fun onResume() {
        super.onResume()
        val ref = WeakReference<SwipeRefreshLayout?>(swipeRefresh)
        val task = Runnable {
            startRefreshing(ref, this@DeviceListFragment)
        }
        autoScan = task
        // Nothing is posted if there is no view. The task shows the spinner and calls onRefresh,
        // just as a user pull would.
        swipeRefresh?.postDelayed(task, 300)

    }

    override fun onRefresh() {
        val sr = WeakReference<SwipeRefreshLayout?>(swipeRefresh)
        // The spinner is hidden after 2 seconds whether or not the scan has ended. For example, a
        // pull at t=0 hides it at t=2000 ms, though onScanStopped may hide it sooner.
        handler.postDelayed({
            stopRefreshing(sr)
        }, 2000)
        // A pull during a running scan keeps the current list. Otherwise the list is emptied
        // before the new scan, so only devices seen in that scan show.
        if(!scanner.isScanning()) {
            adapter?.clearDevices()
            scanner.startScan()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onDeviceFound(device: BluetoothDevice) {
        adapter?.addDevice(device)
    }

    override fun onScanStopped() {
        swipeRefresh?.isRefreshing = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            listener = WeakReference(requireActivity() as ChooseDeviceListener)
        } catch (e: ClassCastException) {
            throw ClassCastException(requireActivity().toString() + " must implement IChooseDeviceFragmentListener.")
        }
        handler = Handler(requireContext().mainLooper)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(DeviceBindPresenter::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
        ): View {
        val binding = ChooseDeviceBinding.inflate(inflater, container,false)
        adapter = BleDeviceAdapter(WeakReference(this))

        deviceList = binding.recyclerDevices
        swipeRefresh = binding.swipeRefresh
        swipeRefresh?.setOnRefreshListener(this)

        binding.helpText.setOnClickListener { onScanButtonClicked(it) }

        deviceList?.apply {
            adapter = this@DeviceListFragment.adapter
            val llm = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            addItemDecoration(
                DividerItemDecoration(
                    requireContext(),
                    llm.orientation
                )
            )
            layoutManager = llm
        }

        return binding.root
    }

    override fun onClick(v: View?) {
        v ?: return
        deviceList?.apply {
            // Maps the tapped row view to its adapter position. A row that is not bound to a
            // position gives NO_POSITION, and the tap is ignored.
            val p = getChildAdapterPosition(v)
            if (p == RecyclerView.NO_POSITION) return
            this@DeviceListFragment.adapter?.getDevice(p)?.let {
                // The presenter gets the device before the host is told, so whatever the host
                // shows next finds the bind already begun on the shared presenter.
                viewModel.beginDeviceBind(it)
                listener?.get()?.onDeviceChosen()
            }
        }
    }

    override fun onDestroyView() {
        deviceList = null
        swipeRefresh = null
        this.adapter = null
        super.onDestroyView()
    }
}
