package app.ui.voices

import alexa.AppVersionConfig
import alexa.errorHandler
import app.activity.BaseViewModel
import app.device3.ConfigStatus
import app.device3.DeviceController
import app.device3.DeviceEventListener
import app.device3.DeviceManager
import app.device3.getUpdateMode
import app.mqtt.model.MqttModel
import app.mqtt.model.ModelType
import app.mqtt.model.RobotStatus
import app.mqtt.model.VoiceVolumeMqttModel
import app.version.VersionComparator
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.VoiceMoshi
import com.dorrinia.android.common_models.utils.ComparisonResult
import app.callback.f
import app.callback.g
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class VoiceChangeViewModel : BaseViewModel(), DeviceEventListener {
    var listener: WeakReference<VoiceChangeListener>? = null
    var device: WeakReference<DeviceController>? = null
    var deviceInfo: DeviceMoshi? = null
    val voicesSubject: i6.a_2<List<VoiceMoshi>> = i6.a_2.U()
    private var pendingVolume: Int? = null
    private var volumeSubject: i6.b_2<Boolean>? = null
    private var timeoutTimer: m5.b_2? = null

    private val disposables = m5.a_2()

    fun bindDevice(deviceId: String) {
        val deviceManager = DeviceManager.getInstance()
        device = deviceManager.getDeviceRefById(deviceId)
        // The controller holds this view model weakly, so it does not keep the view model alive.
        device?.get()?.setViewRef(WeakReference(this@VoiceChangeViewModel))
    }

    fun changeVoice(voiceId: String) {
        device?.get()?.setVoicePack(voiceId)
    }

    fun setVolume(volume: Int): j5.n_2<Boolean>{
        // With no bound controller, or after it has been collected, the call fails at once and
        // sends nothing.
        val controller = device?.get() ?: return j5.n_2.g(NullPointerException())
        volumeSubject?.apply {
            if (!V()) {
                onComplete()
            }
        }
        // Each call gets a fresh subject, replacing any earlier one, so a reply answers only the
        // latest request.
        val result = i6.b_2.U<Boolean>()
        volumeSubject = result
        controller.setVolume(volume)
        // onStatus compares the reported volume with this value.
        pendingVolume = volume

        // Completes the subject without a value if the device does not report back within 15 seconds
        val timer = j5.j_2.P(15, TimeUnit.SECONDS, h6.a_2.a())
            .z(l5.a_2.a())
            .g(
                onError = {
                    if (!result.V()) {
                        result.onComplete()
                    }
                },
                onNext = {
                    if (!result.V()) {
                        result.onComplete()
                    }
                })
        // The timer is also kept so that onStatus can cancel it once a report arrives.
        disposables.c(timer)
        timeoutTimer = timer
        return result.E(false)
    }

    override fun onDeviceResult(result: ConfigStatus, deviceName: String) {
        listener?.get()?.onChangeResult(result)
    }

    override fun onPowerChanged(on: Boolean) {
    }

    override fun onStatus(data: MqttModel) {
        if (data.type == ModelType.VOICE_VOLUME) {
            (data as? VoiceVolumeMqttModel)?.let { model ->
                volumeSubject?.e(pendingVolume?.let { current ->
                    model.volume == current
                } == true)
                volumeSubject?.onComplete()
                // The subject and timer are cleared so the timeout cannot act on a finished
                // request.
                volumeSubject = null
                timeoutTimer?.d()
                timeoutTimer = null
                // Every reported volume reaches the listener, even with no pending request.
                listener?.get()?.onVolumeChanged(model.volume)
            }
        }
    }

    override fun clearDisposables() {
        disposables.d()
        disposables.g()
    }

    fun stopVolume() {
        device?.get()?.clearDustbin()
    }

    fun canChangeVoice(): Boolean {
        val controller = device?.get()
        val battery = controller?.getDeviceState()?.getBattery()?.W()
        val status = controller?.getStateSubject()?.W()
        // An unknown battery level or state counts as not allowed.
        return if (battery == null || status == null) {
            false
        } else {
            // Needs at least 30 battery and a state that is idle, charging, full or paused.
            battery >= 30 && (status == RobotStatus.IDLE || status == RobotStatus.CHARGING
                || status == RobotStatus.BATTERY_FULL || status == RobotStatus.SWEEPING_PAUSED
                || status == RobotStatus.SWEEP_SPOT_PAUSED || status == RobotStatus.REGION_SWEEP_PAUSED
                || status == RobotStatus.SMART_SWEEP_PAUSE || status == RobotStatus.BACK_HOME_PAUSED
                )
        }
    }

    fun isDeviceReady(): Boolean {
        // No device or no known state counts as not ready.
        val status = device?.get()?.getStateSubject()?.W() ?: return false
        return status != RobotStatus.OFFLINE && status != RobotStatus.CONNECTING
            && status != RobotStatus.FIRMWARE_UPDATING && status != RobotStatus.SPEECH_UPDATING
    }

    fun getDeviceId(): String? {
        return device?.get()?.getDeviceState()?.currentVoiceId
    }

    fun isFirmwareOutdated(): Boolean {
        // The live state's version is preferred over the device record. Without either, the result
        // is false.
        val firmware = device?.get()?.getDeviceState()?.softwareVersion
            ?: device?.get()?.getDevice()?.softwareVersion
            ?: return false
        val requiredVersion = AppVersionConfig.instance.firmwareVersionLimit ?: ""
        // Every result other than ASCENDING, including equal versions, returns true.
        return VersionComparator.compare(firmware, requiredVersion) != ComparisonResult.ASCENDING
    }

    fun isServerVersionOutdated(): Boolean {
        val firmware = device?.get()?.getDeviceState()?.softwareVersion
            ?: device?.get()?.getDevice()?.softwareVersion
            ?: return false
        val requiredVersion = AppVersionConfig.instance.serverVersionLimit ?: ""
        return VersionComparator.compare(firmware, requiredVersion) != ComparisonResult.ASCENDING
    }

    fun loadVoiceList() {
        val modelId = device?.get()?.getDevice()?.modelId
        val manufacturerId = device?.get()?.getDevice()?.manufacturerId
        // Without both ids nothing is requested, and voicesSubject keeps its last list.
        if (modelId == null || manufacturerId == null) {
            return
        }
        val controller = device?.get()
        controller?.getUpdateMode()?.listVoices(
            modelId = modelId,
            manufacturer = manufacturerId
        )?.f(errorHandler,
            { page -> voicesSubject.e(page.content) }
        )?.apply {
            disposables.c(this)
        }
    }
}
