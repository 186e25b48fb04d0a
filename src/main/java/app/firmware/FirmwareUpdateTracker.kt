/*
 * Tracks a firmware update for one device controller, which it holds weakly. `attach` must come
 * first: it registers this tracker as the controller's view and marks an update as running if the
 * robot already reports `FIRMWARE_UPDATING`. `startUpdate` sets `isUpdating` and asks the
 * controller to update. The controller then reports through `onUpdateResult`, which clears the
 * flag and passes a localized message to the listener. The read-only properties combine battery,
 * robot status, account state and comparisons against a 4.0.0 cutoff to decide whether an update
 * may be offered.
 */
package app.firmware

import ai.taldabex.android.vacuum.R
import alexa.AppVersionConfig
import app.activity.BaseViewModel
import app.command.CloudMqttClient
import app.context.UserRepository
import app.device3.DeviceController
import app.device3.DeviceEventListener
import app.device3.TaskOutcome
import app.devices.isSelectedDevice
import app.mqtt.model.MqttModel
import app.mqtt.model.RobotStatus
import app.version.VersionComparator
import com.dorrinia.android.common_models.utils.ComparisonResult
import com.dorrinia.android.robohome.BaseApplication
import io.reactivex.Completable
import java.lang.ref.WeakReference

class FirmwareUpdateTracker : BaseViewModel(), DeviceEventListener {

    private var containerRef: WeakReference<DeviceController>? = null
    private var listener: FirmwareUpdateListener? = null
    var isUpdating: Boolean = false
        private set
    private var upgradeAvailable: Boolean = false

    fun getCompletion(): Completable {
        // While an update is running, returns Completable.complete() without consulting the controller. A
        // collected controller yields an error carrying NullPointerException.
        if (this.isUpdating) {
            return Completable.complete()
        }
        val controller = containerRef?.get() ?: return Completable.error(NullPointerException())
        return controller.checkFirmwareUpdate()
    }

    /**
     * An unknown battery level or status counts as acceptable. Otherwise the battery must be at
     * least 30 and the robot idle, charging, full or paused: 45 with `CHARGING` gives true, while
     * 25 with `CHARGING` gives false.
     */
    val isBatteryOkForUpdate: Boolean
        get() {
            val battery = containerRef?.get()?.getDeviceState()?.battery?.value
            val status = containerRef?.get()?.getStateSubject()?.value
            if (battery == null || status == null) return true
            return battery >= 30 && status in listOf(
                RobotStatus.IDLE,
                RobotStatus.CHARGING,
                RobotStatus.BATTERY_FULL,
                RobotStatus.SWEEPING_PAUSED,
                RobotStatus.SWEEP_SPOT_PAUSED,
                RobotStatus.REGION_SWEEP_PAUSED,
                RobotStatus.SMART_SWEEP_PAUSE,
                RobotStatus.BACK_HOME_PAUSED
            )
        }

    /**
     * False when no controller is reachable, or when the device properties lack the
     * `preferred_end_point` key.
     */
    val hasPreferredEndpoint: Boolean
        get() = containerRef?.get()?.getDevice()?.properties?.containsKey("preferred_end_point") == true

    /**
     * A valid access token allows the update outright. Otherwise the account must be migrated and
     * the device must either be the selected one or the secondary MQTT client must be connected.
     */
    val canUpdate: Boolean
        get() {
            if (UserRepository.primaryRepository.hasValidAccessToken) return true
            if (!UserRepository.primaryRepository.isMigrated) return false

            val container = containerRef?.get() ?: return false
            val device = container.getDevice()
            return device.isSelectedDevice() || CloudMqttClient.secondaryClient().isConnected()
        }

    /**
     * Exposes the same weak reference given to `attach`, not a copy of the controller.
     */
    val containerRefValue: WeakReference<DeviceController>?
        get() = containerRef

    /**
     * True when the latest available firmware is at or above 4.0.0: "4.1.0" gives true and "3.9.2"
     * gives false. With no controller or no firmware info it gives false.
     */
    val isFirmwareOld: Boolean
        get() {
            val firmware = containerRef?.get()?.getDeviceState()?.latestFirmware?.firmware ?: return false
            val cutoff = "4.0.0"
            return VersionComparator.compare(firmware, cutoff) != ComparisonResult.ASCENDING
        }

    val needsUpgradeNotice: Boolean
        get() {
            if (UserRepository.primaryRepository.hasValidAccessToken) return false
            if (!UserRepository.primaryRepository.isMigrated) return false

            val latest = containerRef?.get()?.getDeviceState()?.latestFirmware?.firmware ?: return false
            // Example: latest "4.2.0" with current "3.8.1" gives true, while current "4.0.0" gives
            // false. Any missing value gives false.
            val current = containerRef?.get()?.getDeviceState()?.currentFirmwareVersion ?: return false
            val cutoff = "4.0.0"

            // Latest firmware is at least the cutoff while the installed one is still below it.
            val ge = VersionComparator.compare(latest, cutoff) != ComparisonResult.ASCENDING
            return ge && VersionComparator.compare(current, cutoff) == ComparisonResult.ASCENDING
        }

    override fun onUpdateResult(result: TaskOutcome, deviceName: String) {
        // Outcomes are ignored unless an update is in progress. The flag is cleared before
        // dispatching, so a repeated report produces no second callback.
        if (!isUpdating) return
        isUpdating = false

        when (result) {
            TaskOutcome.FINISHED -> {
                val msg = BaseApplication.getInstance().getString(R.string.activity_firmware_update_warning_upgrade_success)
                listener?.onResult(TaskOutcome.FINISHED, "$deviceName: $msg")
            }
            // `ERROR` and `FAILED` both reach the listener as `FAILED`. Other outcomes only clear
            // the flag and send no callback.
            TaskOutcome.ERROR, TaskOutcome.FAILED -> {
                val msg = BaseApplication.getInstance().getString(R.string.activity_firmware_update_warning_upgrade_failed)
                listener?.onResult(TaskOutcome.FAILED, "$deviceName: $msg")
            }
            TaskOutcome.TIMEOUT -> {
                val msg = BaseApplication.getInstance().getString(R.string.activity_firmware_update_warning_upgrade_timeout)
                listener?.onResult(TaskOutcome.TIMEOUT, "$deviceName: $msg")
            }
            else -> {}
        }
    }

    override fun onStatus(data: MqttModel) {
        // no-op
    }

    override fun onPowerChanged(powerOn: Boolean) {}

    override fun reset() {}

    /**
     * Registering as the controller's view lets it call back into this tracker's
     * `DeviceEventListener` methods.
     */
    fun attach(container: WeakReference<DeviceController>) {
        containerRef = container
        container.get()?.setViewRef(WeakReference(this))

        val state = container.get()?.getStateSubject()?.value
        val currentFw = container.get()?.getDeviceState()?.currentFirmwareVersion
        if (currentFw != null) {
            val cap = AppVersionConfig.instance.termsUrl
            val cmp = VersionComparator.compare(currentFw, cap ?: "")
            upgradeAvailable = cmp != ComparisonResult.ASCENDING
        }

        // Seeding the flag from the live status means a result arriving after a screen reopens is
        // still delivered by `onUpdateResult`.
        if (state == RobotStatus.FIRMWARE_UPDATING) {
            isUpdating = true
        }
    }

    fun setListener(listener: FirmwareUpdateListener?) {
        this.listener = listener
    }

    fun startUpdate(): Boolean {
        // Returns false without touching `isUpdating` when the controller has been collected.
        val controller = containerRef?.get() ?: return false
        // Set before asking the controller, since onUpdateResult ignores outcomes while the flag
        // is false.
        isUpdating = true
        controller.startFirmwareUpdate()
        return true
    }

    interface FirmwareUpdateListener {
        fun onResult(status: TaskOutcome, msg: String)
    }
}
