/*
 * Host hooks for bind failure, listing device names and scanning.
 */
package app.devicebind

import app.device3.ProvisionErrorType

interface DeviceListListener {
    fun onBindFailed(reason: ProvisionErrorType)
    fun showDevices(devices: List<String>)
    fun startScan()
}
