package app.devicebind

import app.device3.ProvisionErrorType

/**
 * What DeviceBindPresenter reports to the add-device screen.
 */
interface DeviceBindListener {
    fun onBindError(reason: ProvisionErrorType)
    fun onNamesReceived(names: List<String>)
    fun onBindComplete()
}
