/*
 * Turns a boolean outcome into the next step of a firmware update. Success with a live controller
 * runs the given action and then starts the controller's firmware updater; any other case reports
 * FAILED to the view listener.
 */
package app.device3

import java.lang.ref.WeakReference

internal class ResultCallback(
  private val deviceRef: WeakReference<DeviceController>,
  private val onSuccess: () -> Unit?,
) : (Boolean) -> Unit {

  fun onResult(success: Boolean) {
    val controller = deviceRef.get()
    // If the controller has been collected, success is handled like failure. The failure path then
    // finds no listener and reports nothing.
    if (success && controller != null) {
      onSuccess()
      controller.firmwareUpdater?.startUpdate()
    } else {
      // The device name falls back to an empty string.
      val listener = deviceRef.get()?.viewRef?.get()
      listener?.onUpdateResult(TaskOutcome.FAILED, deviceRef.get()?.device?.deviceName.orEmpty())
    }
  }

  override fun invoke(t: Boolean) {
    onResult(t)
  }
}
