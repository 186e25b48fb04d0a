/*
 * Reports a firmware update as FAILED to the controller's view listener. Which throwable caused
 * the failure is not used.
 */
package app.device3

import java.lang.ref.WeakReference

internal class FailureReporter(
  private val deviceRef: WeakReference<DeviceController>,
) : (Throwable) -> Unit {

  fun reportFailure(t: Throwable) {
    val listener = deviceRef.get()?.viewRef?.get()
    // Nothing is reported if the controller or its view has been collected. A missing device name
    // is sent as an empty string.
    listener?.onUpdateResult(TaskOutcome.FAILED, deviceRef.get()?.device?.deviceName.orEmpty())
  }

  override fun invoke(t: Throwable) {
    reportFailure(t)
  }
}
