/*
 * Holds one row of the device list and shows a display name built from the Bluetooth device's
 * name.
 */
package app.devicebind

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.robot.BuildFlavor
import app.ui.binding.DeviceItemBinding
import java.lang.ref.WeakReference

/**
 * On newer Android, reading the device name needs the Bluetooth connect permission. The lint check
 * is silenced here, so callers must make sure it is granted.
 */
@SuppressLint("MissingPermission")
class DeviceViewHolder(view: ViewGroup) : RecyclerView.ViewHolder(view) {
    private val nameRef: WeakReference<TextView?>
    private val iconRef: WeakReference<ImageView?>
    private var device: BluetoothDevice? = null

    init {
        val binding = DeviceItemBinding.bind(view)
        iconRef = WeakReference(binding.deviceIcon)
        nameRef = WeakReference(binding.deviceNameText)
    }

    fun bind(device: BluetoothDevice) {
        this.device = device
        val flavor = BuildFlavor.getInstanceLazy()
        // With the flavor flag set, every name shows as one fixed label. Otherwise each occurrence
        // of a fixed prefix text is removed from the name.
        val sn = if(flavor.isTesla) {
            device.name.replace(device.name, "Example Robot")
        } else {
            device.name.replace("RoboCore-", "")
        }
        nameRef.get()?.apply {
            text = sn
        }
    }
}
