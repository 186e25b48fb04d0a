/*
 * Shows a RecyclerView list of devices built from a flat list of entries: one entry per device
 * followed by an add-device entry, or a single no-device entry when the list is empty. setDevices
 * rebuilds the entries and refreshes the whole list; each entry's type picks the row layout, and
 * device rows are filled from the stored device list by position. Every created view holder is
 * kept so clearHolders can later clear their views and drop them. The listener is held weakly and
 * that same reference is handed to each holder.
 */
package app.device2

import ai.taldabex.android.vacuum.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import java.lang.ref.WeakReference

class DeviceAdapter(listener: DeviceActionListener) : RecyclerView.Adapter<DeviceViewHolder>() {

    companion object {
        /** 对象为添加新设备项 */
        const val TYPE_ADD_NEW_DEVICE = 0x01
        /** 对象为机器人 */
        const val TYPE_NORMAL = 0x02
        /** 对象为无设备 */
        const val TYPE_NO_DEVICE = 0x03
    }

    /**
     * Held weakly so the adapter and its holders do not keep the listener reachable.
     */
    private val listenerRef: WeakReference<DeviceActionListener> = WeakReference(listener)
    private var devices: List<DeviceMoshi> = ArrayList()
    private val entries = ArrayList<DeviceEntry>()

    private val holders: MutableList<DeviceViewHolder> = ArrayList()

    init {
        // Starts with the no-device row so that row shows before setDevices is first called.
        this.entries.add(DeviceEntry(DeviceEntryType.NO_DEVICE))
    }

    fun clearHolders() {
        for (holder in holders) {
            holder.clearViews()
        }
        holders.clear()
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        if (this.getItemViewType(position) == TYPE_NORMAL) {
            // Device rows come first in entries, so position N maps to devices[N]; getOrNull skips
            // binding if the two lists disagree.
            val device = devices.getOrNull(position)
            if (device != null) {
                holder.setDeviceName(device.deviceName)
                holder.bind(device)
                holder.updateShareVisibility()
                holder.bindIndicators()
            }
        }
        holder.itemView.tag = position
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DeviceViewHolder {
        val view: View = when (viewType) {
            TYPE_NORMAL -> LayoutInflater.from(parent.context).inflate(
                R.layout.fragment_device_have_device_recyclerview_item,
                parent,
                false
            )
            TYPE_ADD_NEW_DEVICE -> LayoutInflater.from(parent.context).inflate(
                R.layout.fragment_device_have_device_recyclerview_item_last,
                parent,
                false
            )
            else -> LayoutInflater.from(parent.context).inflate(
                R.layout.fragment_device_not_have_device_recyclerview_item,
                parent,
                false
            )
        }

        return DeviceViewHolder(view, viewType, this.listenerRef).also { this.holders.add(it) }
    }

    fun setDevices(vacuums: ArrayList<DeviceMoshi>) {
        this.entries.clear()
        if (vacuums.size == 0) {
            this.entries.add(DeviceEntry(DeviceEntryType.NO_DEVICE))
        } else {
            this.devices = vacuums
            for (vacuumMoshi in vacuums) {
                this.entries.add(DeviceEntry(DeviceEntryType.NORMAL, vacuumMoshi))
            }
            // Example: three devices give entries NORMAL, NORMAL, NORMAL, ADD_NEW_DEVICE, so
            // getItemCount returns 4.
            this.entries.add(DeviceEntry(DeviceEntryType.ADD_NEW_DEVICE))
        }
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.entries.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (this.entries[position].type) {
            DeviceEntryType.NORMAL -> TYPE_NORMAL
            DeviceEntryType.ADD_NEW_DEVICE -> TYPE_ADD_NEW_DEVICE
            else -> TYPE_NO_DEVICE
        }
    }
}
