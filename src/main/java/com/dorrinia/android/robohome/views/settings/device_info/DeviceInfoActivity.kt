/*
 * Shows a read-only list of one device's identifiers and network details, and lets the user copy
 * any row to the clipboard with a long press. onCreate looks up the device from the intent's
 * device id and fills the adapter with serial numbers from the stored device record. It also
 * subscribes to the IP, SSID and MAC streams on the main thread; every emission stores the value
 * and rebinds the whole list. Row positions 0 to 7 must agree in three places: the label list,
 * onBindViewHolder, and the position switch in CopyItemClickListener. All subscriptions are
 * collected in one CompositeDisposable, which is disposed in onDestroy.
 */
package com.dorrinia.android.robohome.views.settings.device_info

import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.ui.binding.DeviceInfoBinding
import app.settings.account.DividerItemDecoration
import app.device3.DeviceController
import app.device3.DeviceManager
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import app.ui.AppHelper

class DeviceInfoActivity : BaseActivity(), TitleBarListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var toolBar: CenterToolbar

    /**
     * Held weakly, so every use goes through get() with a null check; if the controller is gone,
     * its rows simply keep showing N/A.
     */
    private var deviceRef: WeakReference<DeviceController>? = null
    /**
     * Read once in onCreate and never refreshed, so the serial-number rows reflect the record as
     * it was when the screen opened.
     */
    private var deviceMoshi: DeviceMoshi? = null

    private lateinit var deviceInfoAdapter: DeviceInfoAdapter
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DeviceInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        recyclerView = binding.deviceInfoRecyclerView
        toolBar = binding.toolbarDeviceInfo

        toolBar.setDelegate(this)

        // Without this extra, deviceRef stays null and all eight rows still appear, each showing
        // N/A, because the item count comes from the label list alone.
        val deviceId = intent.getStringExtra("INTENT.INTENT_DEVICE_ID")
        if (deviceId != null) {
            deviceRef = DeviceManager.getInstance().getDeviceRefById(deviceId)
            deviceMoshi = deviceRef?.get()?.getDevice()
        }

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerItemDecoration())

        // Must be assigned before the subscriptions and the firmware lookup below, since their
        // callbacks write into this lateinit adapter.
        deviceInfoAdapter = DeviceInfoAdapter(this, CopyItemClickListener())
        recyclerView.adapter = deviceInfoAdapter

        // Only triggers the requests; within this class the results arrive solely through the
        // device-state streams subscribed below.
        deviceRef?.get()?.requestNetworkInfo()
        deviceRef?.get()?.requestFirmwareInfo()

        deviceMoshi?.let {
            // The core row is derived from deviceId by removing hyphens and uppercasing, e.g.
            // "ab-12-cd" becomes "AB12CD"; the other three come from the properties map and are
            // null when the map or key is absent.
            deviceInfoAdapter.setDeviceIds(
                it.properties?.get("assembly_sn"),
                it.properties?.get("rplidar_sn"),
                it.deviceId.replace("-", "").uppercase(),
                it.properties?.get("motherboard_sn")
            )
        }

        // Observed on the main thread because the callback touches the adapter; the Disposable is
        // kept so onDestroy can stop updates from reaching a finished activity.
        deviceRef?.get()?.getDeviceState()?.ip?.observeOn(AndroidSchedulers.mainThread())?.subscribe { ip ->
            deviceInfoAdapter.setIp(ip)
            // notifyDataSetChanged rebinds all eight rows even though only one value changed.
            deviceInfoAdapter.notifyDataSetChanged()
        }?.let {
            disposables.add(it)
        }

        deviceRef?.get()?.getDeviceState()?.ssid?.observeOn(AndroidSchedulers.mainThread())?.subscribe { ssid ->
            deviceInfoAdapter.setSsid(ssid)
            deviceInfoAdapter.notifyDataSetChanged()
        }?.let {
            disposables.add(it)
        }

        deviceRef?.get()?.getDeviceState()?.mac?.observeOn(AndroidSchedulers.mainThread())?.subscribe { mac ->
            deviceInfoAdapter.setMac(mac)
            deviceInfoAdapter.notifyDataSetChanged()
        }?.let {
            disposables.add(it)
        }

        // Prefer the firmware version reported by the device state, fall back to the stored device record
        deviceRef?.get()?.getDeviceState()?.currentFirmwareVersion?.let {
            deviceInfoAdapter.setFirmware(it)
            deviceInfoAdapter.notifyDataSetChanged()
        } ?: run {
            deviceRef?.get()?.getDevice()?.softwareVersion?.let {
                deviceInfoAdapter.setFirmware(it)
                deviceInfoAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so no stream callback can reach the adapter during
        // teardown.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }

        super.onDestroy()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        // Every title bar action closes the screen; the element is not inspected.
        finish()
    }

    /**
     * Receives a long-pressed row's view and its adapter position.
     */
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    /**
     * Keeps eight nullable values; the setters only store them, so callers must call
     * notifyDataSetChanged afterwards.
     */
    private class DeviceInfoAdapter internal constructor(
        private val context: Context,
        private val itemClick: ItemClickListener
    ) : RecyclerView.Adapter<DeviceInfoAdapter.DeviceInfoViewHolder>() {

        /**
         * The order of this list fixes each row's position and, through getItemCount, the total of
         * eight rows.
         */
        private val labels = listOf(
            context.resources.getString(R.string.activity_device_info_text_sn),
            context.resources.getString(R.string.activity_device_info_text_firmware),
            context.resources.getString(R.string.activity_device_info_text_ssid),
            context.resources.getString(R.string.activity_device_info_ip_address),
            context.resources.getString(R.string.activity_device_info_text_mac_address),
            context.resources.getString(R.string.activity_device_info_text_lidar),
            context.resources.getString(R.string.activity_device_info_text_core),
            context.resources.getString(R.string.activity_device_info_text_motherboard)
        )

        private var sn: String? = null
        private var lidar: String? = null
        private var core: String? = null
        private var motherboard: String? = null
        private var firmware: String? = null
        private var ip: String? = null
        private var mac: String? = null
        private var ssid: String? = null

        class DeviceInfoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val nameText: TextView = view.findViewById(R.id.device_info_name)
            val descText: TextView = view.findViewById(R.id.device_info_desc)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceInfoViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.activity_device_info_recycler_view_item, parent, false)
            // Attached once per created view rather than on every bind; the listener reads the tag
            // written in onBindViewHolder, so a recycled view reports its current position.
            view.setOnLongClickListener(ItemLongClickListener())

            return DeviceInfoViewHolder(view)
        }

        override fun onBindViewHolder(holder: DeviceInfoViewHolder, position: Int) {
            holder.nameText.text = labels[position]

            // No branch exists for positions outside 0 to 7, which cannot occur because the count
            // equals the label list size.
            when (position) {
                0 -> {
                    holder.descText.text = sn ?: "N/A"
                }
                1 -> {
                    holder.descText.text = firmware ?: "N/A"
                }
                2 -> {
                    holder.descText.text = ssid ?: "N/A"
                }
                3 -> {
                    holder.descText.text = ip ?: "N/A"
                }
                4 -> {
                    holder.descText.text = mac ?: "N/A"
                }
                5 -> {
                    holder.descText.text = lidar ?: "N/A"
                }
                6 -> {
                    holder.descText.text = core ?: "N/A"
                }
                7 -> {
                    holder.descText.text = motherboard ?: "N/A"
                }
            }

            // The row position is read back by the long-click listener
            holder.view.tag = position
        }

        override fun getItemCount(): Int {
            return labels.size
        }

        override fun getItemId(position: Int): Long {
            // Each item id is just its position.
            return position.toLong()
        }

        /**
         * These accessors repeat the N/A fallback used in onBindViewHolder, so copied text always
         * matches what the row shows.
         */
        fun snOrNA(): String {
            return sn ?: "N/A"
        }

        fun firmwareOrNA(): String {
            return firmware ?: "N/A"
        }

        fun ssidOrNA(): String {
            return ssid ?: "N/A"
        }

        fun ipOrNA(): String {
            return ip ?: "N/A"
        }

        fun macOrNA(): String {
            return mac ?: "N/A"
        }

        fun lidarOrNA(): String {
            return lidar ?: "N/A"
        }

        fun coreOrNA(): String {
            return core ?: "N/A"
        }

        fun motherboardOrNA(): String {
            return motherboard ?: "N/A"
        }

        /**
         * The core argument is already normalised by the caller; here it is stored as given.
         */
        fun setDeviceIds(sn: String?, lidar: String?, core: String?, motherboard: String?) {
            this.sn = sn
            this.lidar = lidar
            this.core = core
            this.motherboard = motherboard
        }

        fun setFirmware(firmware: String?) {
            this.firmware = firmware
        }

        fun setIp(ip: String?) {
            this.ip = ip
        }

        fun setMac(mac: String?) {
            this.mac = mac
        }

        fun setSsid(ssid: String?) {
            this.ssid = ssid
        }

        inner class ItemLongClickListener : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                // The position comes from the view tag rather than the holder, which is why
                // binding must set the tag.
                val position = view?.tag as Int
                itemClick.onItemClick(view, position)

                // Returning false reports the long click as not consumed.
                return false
            }
        }
    }

    inner class CopyItemClickListener : ItemClickListener {
        override fun onItemClick(v: View?, i: Int) {
            // The position mapping must stay in step with the label order; an unknown position
            // gives null, which is copied as an empty string.
            val data: String? = when (i) {
                0 -> deviceInfoAdapter.snOrNA()
                1 -> deviceInfoAdapter.firmwareOrNA()
                2 -> deviceInfoAdapter.ssidOrNA()
                3 -> deviceInfoAdapter.ipOrNA()
                4 -> deviceInfoAdapter.macOrNA()
                5 -> deviceInfoAdapter.lidarOrNA()
                6 -> deviceInfoAdapter.coreOrNA()
                7 -> deviceInfoAdapter.motherboardOrNA()
                else -> null
            }

            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText(null, data ?: ""))
            // The toast is shown for every long press, including rows whose copied value is N/A.
            AppHelper.showToast(this@DeviceInfoActivity, R.string.text_copy_toast)
        }
    }
}
