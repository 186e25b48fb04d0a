/*
 * Callbacks for firmware update polling: a timeout, and requests for status and progress.
 */
package app.device3

interface UpdateListener {
  fun onFirmwareUpdateTimeout()

  fun requestFirmwareStatus()

  fun requestFirmwareProcess()
}
