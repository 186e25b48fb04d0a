/*
 * Shows the user's devices in a vertical RecyclerView fed by an activity-scoped
 * DeviceListViewModel, and turns adapter callbacks into navigation or toasts. onAttach must run
 * first: it binds the ViewModel and a weak reference to the host activity, which onCreate and
 * later callbacks rely on. onCreate starts the data load, and onCreateView subscribes the device
 * list into a DeviceAdapter. onResume forwards unread-message state to the activity. Each
 * subscription group is cleared at its matching teardown point: view subscriptions in
 * onDestroyView and resume subscriptions in onPause.
 */
package ai.taldabex.android.app.views.home.devicelist

import ai.taldabex.android.app.views.device.vacuum.VacuumActivity
import ai.taldabex.android.vacuum.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.robohome.views.add_new_device.AddNewDeviceActivity
import com.dorrinia.android.robohome.views.settings.DeviceSettingActivity
import com.dorrinia.android.robohome.views.settings.share_device.ShareDeviceActivity
import app.ui.binding.DeviceAppBinding
import app.device2.DeviceActionListener
import app.device2.DeviceAdapter
import app.device2.DeviceViewHolder
import app.device.DeviceListViewModel
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import app.ui.AppHelper

/**
 * Fragment displaying a list of user's devices
 */
class DeviceListFragment : Fragment(), DeviceActionListener {
    
    /**
     * Assigned in onAttach, which runs before onCreate and onCreateView, so both can use it
     * without a null check.
     */
    private lateinit var viewModel: DeviceListViewModel
    private val compositeDisposable = CompositeDisposable()
    /**
     * Lives from onCreateView to onDestroyView; clear() rather than dispose() keeps it reusable
     * when the view is recreated from the back stack.
     */
    private val viewDisposables = CompositeDisposable()
    /**
     * Lives from onResume to onPause, so each resume adds one fresh subscription after the
     * previous one was cleared.
     */
    private val resumeDisposables = CompositeDisposable()
    
    /**
     * Nullable and reset in onDestroyView so the fragment holds no views while it outlives them.
     */
    private var recyclerView: RecyclerView? = null
    private var adapter: DeviceAdapter? = null
    
    // Callback interface to notify activity about unread messages
    interface DeviceListDeviceInterface {
        fun onUnreadChanged(hasUnread: Boolean)
    }
    
    /**
     * Weak, so the fragment does not keep its activity alive; if get() returns null, the unread
     * callback is skipped.
     */
    private var unreadListener: WeakReference<DeviceListDeviceInterface>? = null
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        
        try {
            // Casting the activity enforces the callback contract; an activity without the
            // interface fails here with a descriptive ClassCastException.
            unreadListener = WeakReference(activity as DeviceListDeviceInterface)
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement DeviceListHaveDeviceInterface")
        }
        
        // Initialize ViewModel in activity scope
        viewModel = ViewModelProvider(requireActivity())[DeviceListViewModel::class.java]
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, so a view rebuilt from the back stack does not trigger
        // another load.
        viewModel.loadDeviceData()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DeviceAppBinding.inflate(inflater, container, false)
        
        recyclerView = binding.fragmentDeviceRecyclerview
        recyclerView?.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // Add divider between items
        val divider = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        ).apply {
            // If the drawable resolves to null, the decoration keeps its default divider.
            ContextCompat.getDrawable(requireContext(), R.drawable.device_center_recyclerview_divider_bg)?.let {
                setDrawable(it)
            }
        }
        recyclerView?.addItemDecoration(divider)
        // The fragment is passed as the DeviceActionListener, so row actions come back to the
        // overrides below.
        adapter = DeviceAdapter(this)
        recyclerView?.adapter = adapter
        
        // Observe device list changes
        viewDisposables.add(
            viewModel.deviceListSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { devices ->
                        @Suppress("NAME_SHADOWING")
                        val devices = if (devices.isEmpty()) ArrayList() else devices as ArrayList<DeviceMoshi>
                        // An empty list is replaced by a new ArrayList instead of being cast; a
                        // non-empty list is passed on as an ArrayList.
                        adapter?.setDevices(devices)
                    }
                )
        )
        
        return binding.root
    }
    
    /**
     * Unread state reaches the activity only while this fragment is resumed, because onPause
     * clears this subscription.
     */
    override fun onResume() {
        super.onResume()
        
        // Observe unread message state
        resumeDisposables.add(
            viewModel.hasUnreadSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { hasUnread ->
                        unreadListener?.get()?.onUnreadChanged(hasUnread)
                    },
                    { }
                )
        )
    }
    
    override fun onPause() {
        resumeDisposables.clear()
        super.onPause()
    }
    
    override fun onDestroy() {
        compositeDisposable.clear()
        compositeDisposable.dispose()
        super.onDestroy()
    }
    
    override fun onDestroyView() {
        viewDisposables.clear()
        adapter?.clearHolders()
        // Dropping the adapter and RecyclerView references lets the destroyed view hierarchy be
        // collected.
        adapter = null
        recyclerView = null
        super.onDestroyView()
    }
    
    // DeviceActionListener implementation
    
    override fun onAddDevice() {
        val intent = Intent(requireContext(), AddNewDeviceActivity::class.java)
        startActivity(intent)
    }
    
    override fun onDeviceSelected(device: DeviceMoshi) {
        val intent = Intent(requireContext(), VacuumActivity::class.java)
        // The same extra key carries the device id to each of the four target activities.
        intent.putExtra("INTENT.INTENT_DEVICE_ID", device.deviceId)
        startActivity(intent)
    }
    
    override fun onDeviceRemoved(device: DeviceMoshi) {
        val intent = Intent(requireContext(), ShareDeviceActivity::class.java)
        intent.putExtra("INTENT.INTENT_DEVICE_ID", device.deviceId)
        startActivity(intent)
    }

    override fun onItemSelected(position: Int) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out; the tap is
        // then ignored silently.
        val holder = recyclerView?.findViewHolderForAdapterPosition(position) as? DeviceViewHolder ?: return
        val controller = holder.viewModel.deviceRef?.get()
        // The checks run in order, and the first one that fails shows its toast and stops. For
        // example, a connected controller on a view-only device gets the permission toast and
        // never reaches the offline checks.
        if (controller == null || !controller.isConnected()) {
            AppHelper.showToast(requireContext(), R.string.warning_mqtt_connection_error)
            return
        }
        if (holder.viewModel.deviceRef?.get()?.getDevice()?.isViewOnly() == true) {
            AppHelper.showToast(requireContext(), R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        if (!holder.isControllable()) {
            AppHelper.showToast(requireContext(), R.string.warning_device_is_offline)
            return
        }
        if (!holder.isOnline()) {
            AppHelper.showToast(requireContext(), R.string.activity_device_warning_sweep_disabled)
            return
        }
        // Reached only when all four checks pass.
        holder.release()
    }
    
    override fun onDeviceUpdated(device: DeviceMoshi) {
        val intent = Intent(requireContext(), DeviceSettingActivity::class.java)
        intent.putExtra("INTENT.INTENT_DEVICE_ID", device.deviceId)
        startActivity(intent)
    }
}
