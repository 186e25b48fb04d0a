/*
 * Callbacks for provisioning: device names received, changes of error state, and completion.
 */
package app.device3

interface DeviceListener {
  fun onNamesReceived(names: List<String>)

  fun onStateChanged(errorType: ProvisionErrorType)

  fun onCompleted()
}
