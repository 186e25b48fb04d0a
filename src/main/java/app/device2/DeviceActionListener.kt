/*
 * Callbacks a device list sends up: position picks, per-device select, update and remove events,
 * and adding a device.
 */
package app.device2

import com.dorrinia.android.common_models.moshi.DeviceMoshi

/**
 * 设备操作回调接口
 */
interface DeviceActionListener {
    fun onItemSelected(position: Int)
    fun onDeviceSelected(device: DeviceMoshi)
    fun onDeviceUpdated(device: DeviceMoshi)
    fun onDeviceRemoved(device: DeviceMoshi)
    fun onAddDevice()
}
