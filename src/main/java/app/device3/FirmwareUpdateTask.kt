/*
 * Starts a firmware update on a weakly held controller and switches its state handling to reboot
 * tracking. In order, it sets the state to FIRMWARE_UPDATING, sends the firmware through the
 * session, replaces the state handler with a started RebootController, resets progress to 0.0 and
 * starts the progress timer. The controller is looked up again at each step, so if it is collected
 * partway through, the remaining steps are skipped and null is returned.
 */
package app.device3

import app.mqtt.model.RobotStatus
import com.dorrinia.android.common_models.moshi.FirmwareMoshi
import java.lang.ref.WeakReference

/**
 * Runs the actual firmware update on the controller.
 */
internal class FirmwareUpdateTask(
    private val deviceRef: WeakReference<DeviceController>,
    private val firmware: FirmwareMoshi,
    private val controller: DeviceController,
) : () -> Unit? {
    override fun invoke(): Unit? {
        deviceRef.get()?.stateSubject?.onNext(RobotStatus.FIRMWARE_UPDATING)
        deviceRef.get()?.resolveSession()?.updateFirmware(firmware)
        // The old handler is reset before it is replaced, so the reset happens before the new
        // handler starts.
        deviceRef.get()?.stateHandler?.reset()
        // The new handler is built on the strongly held controller parameter, not on deviceRef.
        deviceRef.get()?.stateHandler = RebootController(WeakReference(controller))
        deviceRef.get()?.stateHandler?.start()
        deviceRef.get()?.deviceState?.firmwareUpdateProcess?.onNext(0.0)
        return deviceRef.get()?.startProgressTimer()
    }
}
