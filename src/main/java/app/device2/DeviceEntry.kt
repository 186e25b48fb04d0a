/*
 * One list row: its type and, for device rows, the device.
 */
package app.device2

import com.dorrinia.android.common_models.moshi.DeviceMoshi

class DeviceEntry(val type: DeviceEntryType, private val device: DeviceMoshi? = null)
