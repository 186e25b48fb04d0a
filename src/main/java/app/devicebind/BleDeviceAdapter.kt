/*
 * Holds scanned Bluetooth devices for a RecyclerView, keyed by address so that a rescan replaces
 * an entry instead of duplicating it. Row clicks go to a weakly held listener.
 */
package app.devicebind

import ai.taldabex.android.vacuum.R
import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class BleDeviceAdapter(
    private val listenerRef: WeakReference<View.OnClickListener>
) : RecyclerView.Adapter<DeviceViewHolder>() {

    /**
     * Clicks are dropped once the listener has been garbage collected, so the adapter does not
     * keep the listener alive.
     */
    private fun dispatchClick(v: View) {
        listenerRef.get()?.let {it.onClick(v)}
    }

    private val devices = ArrayList<BluetoothDevice>()

    fun addDevice(device: BluetoothDevice) {
        // Matching is by MAC address, not by object identity. With [A, B, C] and a new object for
        // B's address, B is removed at index 1 and the new object is inserted there, giving [A,
        // B', C] in the same order.
        val old = devices.firstOrNull {d -> d.address == device.address }
        if (old == null) {
            devices.add(device)
        } else {
            val index = devices.indexOf(old)
            devices.remove(old)
            devices.add(index, device)
        }
        notifyDataSetChanged()
    }

    fun clearDevices() {
        devices.clear()
        notifyDataSetChanged()
    }

    /**
     * Throws for an index outside 0 until getItemCount().
     */
    fun getDevice(index: Int):BluetoothDevice {
        return devices[index]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val layout = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.view_add_new_device_recycler_item_ble_device,
                parent,
                false) as ViewGroup
        layout.setOnClickListener {
            dispatchClick(it)
        }
        return DeviceViewHolder(layout)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        holder.bind(devices[position])
    }

    override fun getItemCount(): Int {
        return devices.size
    }
}
