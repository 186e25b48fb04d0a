package app.devicecontrol

import ai.taldabex.android.vacuum.R
import alexa.AppVersionConfig
import app.activity.ActivityStack
import app.activity.BaseViewModel
import app.device3.ConfigStatus
import app.device3.DeviceController
import app.device3.DeviceEventListener
import app.device3.DeviceManager
import app.device3.DeviceRegistry
import app.device3.DeviceType
import app.device3.RobotCommand
import app.device3.TaskOutcome
import app.mqtt.model.MqttModel
import app.mqtt.model.ModelType
import app.mqtt.model.RobotStatus
import app.mqtt.model.SilenceModeMqttModel
import app.mqtt.model.SweepMopModeMqttModel
import app.context.UserRepository
import app.ui.DateUtils
import app.version.VersionComparator
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.utils.ComparisonResult
import com.dorrinia.android.robohome.BaseApplication
import app.callback.g
import java.lang.ref.WeakReference
import java.util.Locale

class DeviceControlPresenter : BaseViewModel(), DeviceEventListener {
    var deviceRef: WeakReference<DeviceController>? = null
        private set
    var device: DeviceMoshi? = null
        private set
    private var deviceSettings: DeviceType? = null
    val titleText: i6.a_2<String> =  i6.a_2.V("")
    val subtitleText: i6.a_2<String> =  i6.a_2.V("")
    val areaValue: i6.a_2<Int> = i6.a_2.V(0)
    val timeValue: i6.a_2<Int> = i6.a_2.V(0)
    val batteryValue: i6.a_2<Int> = i6.a_2.V(0)
    val deviceStateValue: i6.a_2<RobotStatus> = i6.a_2.V(RobotStatus.OFFLINE)
    /**
     * The clean label is shown until the first state arrives.
     */
    val buttonTextRes: i6.a_2<Int> = i6.a_2.U<Int>().apply {
        e(R.string.activity_device_control_button_clean)
    }

    private val disposables = m5.a_2()

    fun isSmartPartitionSupported(): Boolean {
        // Returns false when the controller is no longer reachable or either id is missing.
        val moshi = deviceRef?.get()?.device ?: return false
        val manufacturerId = moshi.manufacturerId
        val modelId = moshi.modelId
        if (manufacturerId == null || modelId == null) return false
        return DeviceRegistry.instance.supportsFeature(RobotCommand.SMART_PARTITION, manufacturerId, modelId)
    }

    /**
     * All three checks must pass; the map flag is read only once the model supports the feature
     * and the firmware meets the minimum.
     */
    fun isSmartPartitionEnabled(): Boolean {
        if (!isSmartPartitionSupported()) {
            return false
        } else if (!isFirmwareSupported()) {
            return false
        } else {
            val deviceRef = deviceRef?.get() ?: return false
            return deviceRef.deviceState.isDyeingMapEnabled
        }
    }


    fun getCachedBooleanData(): i6.a_2<Boolean>? {
        return deviceRef?.get()?.deviceState?.getSmartPressurization()
    }

    fun getCachedIntegerData(): i6.a_2<Int>? {
        return deviceRef?.get()?.deviceState?.getSweepDirectionBehaviorSubject()
    }

    fun getMapInfo(): i6.a_2<SilenceModeMqttModel>? {
        return deviceRef?.get()?.deviceState?.dndData
    }

    fun getRemainingTime(): i6.a_2<Int>? {
        return deviceRef?.get()?.deviceState?.sweepFanModeBehaviorSubject
    }

    fun isFirmwareSupported(): Boolean {
        // Prefer the version reported in the live device state, and fall back to the device
        // record's software version; with neither, the firmware is treated as unsupported.
        var currentVersion = deviceRef?.get()?.deviceState?.currentFirmwareVersion
        if (currentVersion == null) currentVersion = deviceRef?.get()?.device?.softwareVersion
        if (currentVersion == null) return false
        val requiredVersion = AppVersionConfig.instance.minFirmwareVersion
        // Any result other than ASCENDING counts as supported; when no minimum is configured, the
        // current version is compared with an empty string.
        return VersionComparator.compare(currentVersion, requiredVersion ?: "") != ComparisonResult.ASCENDING
    }

    val loadingState: i6.a_2<Boolean>?
        get() = deviceRef?.get()?.deviceState?.childSafetyLockStatus

    /**
     * Acts as a toggle: an idle-like state starts sweeping, an active sweep pauses, and a paused
     * sweep resumes. These state groups must stay in step with the button labels set in
     * bindDevice. Without a current state, nothing happens.
     */
    fun refreshSweepNotifications() {
        val currentState = deviceRef?.get()?.getStateSubject()?.W()
        currentState?.let { state ->
            when (state) {
                RobotStatus.IDLE, RobotStatus.ONLINE, RobotStatus.OFFLINE, RobotStatus.FIRMWARE_UPDATING, RobotStatus.SPEECH_UPDATING, RobotStatus.CHARGING, RobotStatus.BATTERY_FULL, RobotStatus.BACK_TO_CHARGE, RobotStatus.BACK_HOME, RobotStatus.RECOVER_LOCALIZATION, RobotStatus.MANUAL_MOVE, RobotStatus.UNKNOWN, RobotStatus.BACK_HOME_PAUSED, RobotStatus.CONNECTING -> notifyIdle()
                RobotStatus.CHARGING_FOR_SWEEP, RobotStatus.SWEEPING, RobotStatus.SWEEP_SPOT, RobotStatus.REGION_SWEEP, RobotStatus.SMART_SWEEP, RobotStatus.DRAWING_SWEEP, RobotStatus.AUTO_EXPLORING, RobotStatus.EDGE_SWEEPING -> notifySweeping()
                RobotStatus.SWEEPING_PAUSED, RobotStatus.SWEEP_SPOT_PAUSED, RobotStatus.REGION_SWEEP_PAUSED, RobotStatus.SMART_SWEEP_PAUSE, RobotStatus.DRAWING_SWEEP_PAUSED, RobotStatus.AUTO_EXPLORING_PAUSED, RobotStatus.EDGE_SWEEPING_PAUSED -> notifySweepPaused()
                else -> {}
            }
        }
    }

    private fun notifySweeping() {
        deviceRef?.get()?.pauseCurrentTask()
    }

    private fun notifySweepPaused() {
        deviceRef?.get()?.resumeCurrentTask()
    }

    private fun notifyIdle() {
        deviceRef?.get()?.startSweeping()
    }

    fun bindDevice(device: DeviceMoshi) {
        // Drop subscriptions from any earlier binding so observers from a previous device do not
        // keep updating these values.
        disposables.g()
        this.device = device
        deviceSettings =  DeviceRegistry.instance
            .getCategory( device.manufacturerId, device.modelId)

        // Reuse the controller already registered for this device, so only one controller exists
        // per device. Otherwise create and register one. The presenter keeps only a weak
        // reference.
        if (DeviceManager.instance.getDeviceRef(device) != null ){
            deviceRef = DeviceManager.instance.getDeviceRef(device)
        }else{
            val controller = DeviceController(device)
            deviceRef = WeakReference(controller)
            DeviceManager.instance.addDevice(device, controller)
        }
        // The controller holds this presenter weakly as its view.
        deviceRef?.get()?.viewRef = WeakReference(this)
        // The region picks which user repository supplies the user id for the ownership check.
        val isFrankfurt = deviceRef?.get()?.isFrankfurtRegion() ?: false
        val repo = if (isFrankfurt) {
            UserRepository.forFrankfurtRegion()
        } else {
            UserRepository.forDefaultRegion()
        }
        if (device.isTrial == true) {

            val expiredDateText = DateUtils.isoToTime(device.expiration)
            // Only the first authority is examined. A null list or any value other than "VIEW"
            // gives the operate wording.
            val permissionStringRes = if (device.authorities?.get(0)?.equals("VIEW") == true) {
                BaseApplication.globalContext.getString(R.string.activity_random_try_text_permission_view)
            } else {
                BaseApplication.globalContext.getString(R.string.activity_random_try_text_permission_operate)
            }
            val template = BaseApplication.globalContext.getString(R.string.activity_device_center_text_trial_device)
            titleText.e(java.lang.String.format(template, permissionStringRes, expiredDateText))
        } else {
            // Ownership is compared case-insensitively. Any mismatch, including a null user id,
            // shows the "shared from" title.
            if (device.ownerId?.lowercase(Locale.getDefault()) != repo.userId?.lowercase(Locale.getDefault())) {
                val template = BaseApplication.globalContext.getString(R.string.activity_device_center_text_share_from)
                titleText.e(java.lang.String.format(template, device.ownerNickname))
                // The subtitle is written only when a nickname exists.
                device.ownerNickname?.let { subtitleText.e(it) }
            } else {
                titleText.e("")
            }
        }
        deviceRef?.get()?.let {
            // Seed the displayed values before subscribing. Null values are skipped, leaving the
            // earlier value.
            it.deviceState.area.W()?.let { areaValue.e(it) }
            it.deviceState.time.W()?.let { timeValue.e(it) }
            it.deviceState.battery.W()?.let { batteryValue.e(it) }
            disposables.c(it.deviceState.area.z(l5.a_2.a()).g  { areaValue.e(it) })
            disposables.c(it.deviceState.time.z(l5.a_2.a()).g { timeValue.e(it) })
            disposables.c(it.deviceState.battery.z(l5.a_2.a()).g { batteryValue.e(it) })
            disposables.c(it.getStateSubject().z(l5.a_2.a()).g {
                deviceStateValue.e(it)
                // A null state is handled as OFFLINE, which shows the clean label.
                when (it ?: RobotStatus.OFFLINE) {
                    RobotStatus.IDLE, RobotStatus.ONLINE, RobotStatus.OFFLINE, RobotStatus.FIRMWARE_UPDATING, RobotStatus.SPEECH_UPDATING, RobotStatus.CHARGING, RobotStatus.BATTERY_FULL, RobotStatus.BACK_TO_CHARGE, RobotStatus.BACK_HOME, RobotStatus.RECOVER_LOCALIZATION, RobotStatus.MANUAL_MOVE, RobotStatus.UNKNOWN, RobotStatus.BACK_HOME_PAUSED, RobotStatus.CONNECTING -> buttonTextRes.e(R.string.activity_device_control_button_clean)
                    RobotStatus.CHARGING_FOR_SWEEP, RobotStatus.SWEEPING, RobotStatus.SWEEP_SPOT, RobotStatus.REGION_SWEEP, RobotStatus.SMART_SWEEP, RobotStatus.DRAWING_SWEEP, RobotStatus.AUTO_EXPLORING, RobotStatus.EDGE_SWEEPING -> buttonTextRes.e(R.string.activity_device_control_button_pause)
                    RobotStatus.SWEEPING_PAUSED, RobotStatus.SWEEP_SPOT_PAUSED, RobotStatus.REGION_SWEEP_PAUSED, RobotStatus.SMART_SWEEP_PAUSE, RobotStatus.DRAWING_SWEEP_PAUSED, RobotStatus.AUTO_EXPLORING_PAUSED, RobotStatus.EDGE_SWEEPING_PAUSED -> buttonTextRes.e(R.string.activity_device_control_button_resume)
                    else -> {}
                }
            })
            // Connect only when not already connected, so rebinding does not open a second
            // connection.
            if (!it.isConnected()) {
                it.connectMqtt()
            }
        }
    }

    override fun onPowerChanged(powerOn: Boolean) {
        // do nothing
    }

    override fun onStatus(data: MqttModel) {
        // Only sweep/mop mode updates trigger a refresh. The type tag and the runtime class must
        // both match.
        if (data.type == ModelType.SWEEP_MOP_MODE && data is SweepMopModeMqttModel) {
            // re-emit the current state to refresh its observers
            val stateSubject = deviceRef?.get()?.getStateSubject()
            stateSubject?.W()?.let {
                stateSubject.e(it)
            }
        }
    }

    override fun onDeviceResult(result: ConfigStatus, deviceName: String) {
        ActivityStack.instance.showVoiceChangeWarning(result,deviceName)
    }

    override fun onUpdateResult(result: TaskOutcome, deviceName: String) {
        ActivityStack.instance.showFirmwareUpdateWarning(result, deviceName)
    }

    /**
     * Clears references and subscriptions; the controller itself stays registered with
     * DeviceManager.
     */
    fun unbindDevice() {
        device = null
        deviceSettings = null
        deviceRef = null
        disposables.g()
    }


}
