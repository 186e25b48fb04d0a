/*
 * Reports whether a device's id is among the repository's selected ids.
 */
package app.devices

import com.dorrinia.android.common_models.moshi.DeviceMoshi

fun DeviceMoshi.isSelectedDevice(): Boolean {
    return DeviceRepository.getInstance().selectedDeviceIds.contains(deviceId)
}
