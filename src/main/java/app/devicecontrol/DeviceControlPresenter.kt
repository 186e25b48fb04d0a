/*
 * Backs the device control screen for one robot by binding a DeviceMoshi to a shared
 * DeviceController and mirroring that controller's state into BehaviorSubjects the view can
 * observe. bindDevice must run before the other members are useful, because nearly every query and
 * command goes through deviceRef and yields false, null or nothing until it is set. bindDevice
 * builds the title text from trial and ownership data, seeds area, time, battery and status from
 * the controller, then subscribes to their updates on the main thread. The single action button's
 * text and refreshSweepNotifications both map the robot status into the same three groups.
 */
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
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.CompositeDisposable
import app.rx.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Also registers itself with the controller through setViewRef, so status, device and update
 * results arrive through the DeviceEventListener overrides.
 */
class DeviceControlPresenter : BaseViewModel(), DeviceEventListener {
    /**
     * Weak, so the presenter does not keep the controller alive by itself.
     */
    var deviceRef: WeakReference<DeviceController>? = null
        private set
    var device: DeviceMoshi? = null
        private set
    private var deviceSettings: DeviceType? = null
    val titleText: BehaviorSubject<String> =  BehaviorSubject.createDefault("")
    val subtitleText: BehaviorSubject<String> =  BehaviorSubject.createDefault("")
    val areaValue: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)
    val timeValue: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)
    val batteryValue: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)
    /**
     * Starts at OFFLINE, and buttonTextRes starts at the clean text, so observers get a value
     * before any device is bound.
     */
    val deviceStateValue: BehaviorSubject<RobotStatus> = BehaviorSubject.createDefault(RobotStatus.OFFLINE)
    val buttonTextRes: BehaviorSubject<Int> = BehaviorSubject.create<Int>().apply {
        onNext(R.string.activity_device_control_button_clean)
    }

    private val disposables = CompositeDisposable()

    /**
     * False when no controller is bound or the device lacks a manufacturer or model id; otherwise
     * the registry decides per manufacturer and model.
     */
    fun isSmartPartitionSupported(): Boolean {
        val moshi = deviceRef?.get()?.getDevice() ?: return false
        val manufacturerId = moshi.manufacturerId
        val modelId = moshi.modelId
        if (manufacturerId == null || modelId == null) return false
        return DeviceRegistry.instance.supportsFeature(RobotCommand.SMART_PARTITION, manufacturerId, modelId)
    }

    /**
     * All three must hold: the model supports the feature, the firmware passes
     * isFirmwareSupported, and the controller's state has isDyeingMapEnabled set.
     */
    fun isSmartPartitionEnabled(): Boolean {
        if (!isSmartPartitionSupported()) {
            return false
        } else if (!isFirmwareSupported()) {
            return false
        } else {
            val deviceRef = deviceRef?.get() ?: return false
            return deviceRef.getDeviceState().isDyeingMapEnabled
        }
    }


    fun getCachedBooleanData(): BehaviorSubject<Boolean>? {
        return deviceRef?.get()?.getDeviceState()?.smartPressurization
    }

    fun getCachedIntegerData(): BehaviorSubject<Int>? {
        return deviceRef?.get()?.getDeviceState()?.sweepDirectionBehaviorSubject
    }

    fun getMapInfo(): BehaviorSubject<SilenceModeMqttModel>? {
        return deviceRef?.get()?.getDeviceState()?.dndData
    }

    fun getRemainingTime(): BehaviorSubject<Int>? {
        return deviceRef?.get()?.getDeviceState()?.sweepFanModeBehaviorSubject
    }

    /**
     * Prefers the firmware version reported in the controller's state and falls back to the device
     * record's softwareVersion; with neither known it returns false.
     */
    fun isFirmwareSupported(): Boolean {
        var currentVersion = deviceRef?.get()?.getDeviceState()?.currentFirmwareVersion
        if (currentVersion == null) currentVersion = deviceRef?.get()?.getDevice()?.softwareVersion
        if (currentVersion == null) return false
        val requiredVersion = AppVersionConfig.instance.minVersion
        // Any comparison result other than ASCENDING passes; a null minVersion is replaced by an
        // empty string before comparing.
        return VersionComparator.compare(currentVersion, requiredVersion ?: "") != ComparisonResult.ASCENDING
    }

    val loadingState: BehaviorSubject<Boolean>?
        get() = deviceRef?.get()?.getDeviceState()?.childSafetyLockStatus

    /**
     * Acts as the action button: idle-like states start a sweep, active sweeps are paused and
     * paused sweeps resumed, using the same groups that choose buttonTextRes in bindDevice, so
     * both lists must be edited together. With no controller or no current status nothing happens.
     */
    fun refreshSweepNotifications() {
        val currentState = deviceRef?.get()?.getStateSubject()?.value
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
        // Drops the previous device's subscriptions first, so a rebind never leaves the old
        // controller feeding these subjects.
        disposables.clear()
        this.device = device
        deviceSettings =  DeviceRegistry.instance
            .getCategory( device.manufacturerId, device.modelId)

        // Reuses the controller DeviceManager already holds for this device; otherwise creates one
        // and hands it to DeviceManager with the device.
        if (DeviceManager.getInstance().getDeviceRef(device) != null ){
            deviceRef = DeviceManager.getInstance().getDeviceRef(device)
        }else{
            val controller = DeviceController(device)
            deviceRef = WeakReference(controller)
            DeviceManager.getInstance().addDevice(device, controller)
        }
        deviceRef?.get()?.setViewRef(WeakReference(this))
        val isFrankfurt = deviceRef?.get()?.isFrankfurtRegion() ?: false
        // The repository is used only for its userId in the owner check below.
        val repo = if (isFrankfurt) {
            UserRepository.secondaryRepository
        } else {
            UserRepository.primaryRepository
        }
        if (device.isTrial == true) {

            val expiredDateText = DateUtils.isoToTime(device.expiration)
            // The view text is chosen only when the first authority equals VIEW; any other first
            // entry, or a null list, gives the operate text.
            val permissionStringRes = if (device.authorities?.get(0)?.equals("VIEW") == true) {
                BaseApplication.globalContext.getString(R.string.activity_random_try_text_permission_view)
            } else {
                BaseApplication.globalContext.getString(R.string.activity_random_try_text_permission_operate)
            }
            val template = BaseApplication.globalContext.getString(R.string.activity_device_center_text_trial_device)
            titleText.onNext(java.lang.String.format(template, permissionStringRes, expiredDateText))
        } else {
            // Owner ids are compared case-insensitively in the default locale, and a null on both
            // sides counts as a match.
            if (device.ownerId?.lowercase(Locale.getDefault()) != repo.userId?.lowercase(Locale.getDefault())) {
                val template = BaseApplication.globalContext.getString(R.string.activity_device_center_text_share_from)
                titleText.onNext(java.lang.String.format(template, device.ownerNickname))
                // A null nickname leaves the subtitle as it was, and the owner branch never clears
                // it.
                device.ownerNickname?.let { subtitleText.onNext(it) }
            } else {
                titleText.onNext("")
            }
        }
        deviceRef?.get()?.let {
            // Pushes the current snapshot synchronously so the view has values at once; the
            // subscriptions below deliver later changes on the main thread.
            it.getDeviceState().area.value?.let { areaValue.onNext(it) }
            it.getDeviceState().time.value?.let { timeValue.onNext(it) }
            it.getDeviceState().battery.value?.let { batteryValue.onNext(it) }
            disposables.add(it.getDeviceState().area.observeOn(AndroidSchedulers.mainThread()).subscribeBy { areaValue.onNext(it) })
            disposables.add(it.getDeviceState().time.observeOn(AndroidSchedulers.mainThread()).subscribeBy { timeValue.onNext(it) })
            disposables.add(it.getDeviceState().battery.observeOn(AndroidSchedulers.mainThread()).subscribeBy { batteryValue.onNext(it) })
            // A null status is forwarded to deviceStateValue as is but treated as OFFLINE when
            // choosing the button text; for example SWEEP_SPOT_PAUSED selects the resume text and
            // CHARGING_FOR_SWEEP the pause text.
            disposables.add(it.getStateSubject().observeOn(AndroidSchedulers.mainThread()).subscribeBy {
                deviceStateValue.onNext(it)
                when (it ?: RobotStatus.OFFLINE) {
                    RobotStatus.IDLE, RobotStatus.ONLINE, RobotStatus.OFFLINE, RobotStatus.FIRMWARE_UPDATING, RobotStatus.SPEECH_UPDATING, RobotStatus.CHARGING, RobotStatus.BATTERY_FULL, RobotStatus.BACK_TO_CHARGE, RobotStatus.BACK_HOME, RobotStatus.RECOVER_LOCALIZATION, RobotStatus.MANUAL_MOVE, RobotStatus.UNKNOWN, RobotStatus.BACK_HOME_PAUSED, RobotStatus.CONNECTING -> buttonTextRes.onNext(R.string.activity_device_control_button_clean)
                    RobotStatus.CHARGING_FOR_SWEEP, RobotStatus.SWEEPING, RobotStatus.SWEEP_SPOT, RobotStatus.REGION_SWEEP, RobotStatus.SMART_SWEEP, RobotStatus.DRAWING_SWEEP, RobotStatus.AUTO_EXPLORING, RobotStatus.EDGE_SWEEPING -> buttonTextRes.onNext(R.string.activity_device_control_button_pause)
                    RobotStatus.SWEEPING_PAUSED, RobotStatus.SWEEP_SPOT_PAUSED, RobotStatus.REGION_SWEEP_PAUSED, RobotStatus.SMART_SWEEP_PAUSE, RobotStatus.DRAWING_SWEEP_PAUSED, RobotStatus.AUTO_EXPLORING_PAUSED, RobotStatus.EDGE_SWEEPING_PAUSED -> buttonTextRes.onNext(R.string.activity_device_control_button_resume)
                    else -> {}
                }
            })
            // Starts a reconnect when the bound controller is not connected, without waiting for
            // it to finish.
            if (!it.isConnected()) {
                it.reconnect()
            }
        }
    }

    override fun onPowerChanged(powerOn: Boolean) {
        // do nothing
    }

    override fun onStatus(data: MqttModel) {
        // Both the type tag and the model class must match; every other model is ignored.
        if (data.type == ModelType.SWEEP_MOP_MODE && data is SweepMopModeMqttModel) {
            // re-emit the current state to refresh its observers
            val stateSubject = deviceRef?.get()?.getStateSubject()
            stateSubject?.value?.let {
                stateSubject.onNext(it)
            }
        }
    }

    override fun onDeviceResult(result: ConfigStatus, deviceName: String) {
        // Both result callbacks pass the outcome and device name straight to ActivityStack to show
        // a warning.
        ActivityStack.instance.showVoiceChangeWarning(result,deviceName)
    }

    override fun onUpdateResult(result: TaskOutcome, deviceName: String) {
        ActivityStack.instance.showFirmwareUpdateWarning(result, deviceName)
    }

    /**
     * Clears the references and subscriptions, but the subjects keep their last values until the
     * next bindDevice.
     */
    fun unbindDevice() {
        device = null
        deviceSettings = null
        deviceRef = null
        disposables.clear()
    }


}
