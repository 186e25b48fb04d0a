package listeners

import com.dorrinia.android.common_models.moshi.DeviceMoshi

/**
 * Callbacks of a device centre cell: its name and its device image were tapped.
 */
interface DeviceItemListener {
    fun onRenameRequested(device: DeviceMoshi)
    fun onShareRequested(device: DeviceMoshi)
}
