/*
 * Connects the voice screens to one DeviceController. bindDevice looks up the controller and
 * registers this view model as its view reference; after that, device callbacks arrive here and
 * are relayed to the weak listener. setVolume sends a volume and returns a Single that resolves on
 * the next VOICE_VOLUME status or after a 15-second timeout. pendingVolume, volumeSubject and
 * timeoutTimer hold that one open request. The other methods read battery, state and firmware from
 * the controller, or load the voice list into voicesSubject. bindDevice must be called first, or
 * every call sees a null device.
 */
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
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class VoiceChangeViewModel : BaseViewModel(), DeviceEventListener {
    var listener: WeakReference<VoiceChangeListener>? = null
    var device: WeakReference<DeviceController>? = null
    var deviceInfo: DeviceMoshi? = null
    /**
     * A BehaviorSubject replays the latest voice list to each new subscriber.
     */
    val voicesSubject: BehaviorSubject<List<VoiceMoshi>> = BehaviorSubject.create()
    private var pendingVolume: Int? = null
    private var volumeSubject: PublishSubject<Boolean>? = null
    private var timeoutTimer: Disposable? = null

    private val disposables = CompositeDisposable()

    fun bindDevice(deviceId: String) {
        val deviceManager = DeviceManager.getInstance()
        device = deviceManager.getDeviceRefById(deviceId)
        device?.get()?.setViewRef(WeakReference(this@VoiceChangeViewModel))
    }

    fun changeVoice(voiceId: String) {
        device?.get()?.setVoicePack(voiceId)
    }

    fun setVolume(volume: Int): Single<Boolean>{
        // With no bound device, the returned Single fails with NullPointerException.
        val controller = device?.get() ?: return Single.error(NullPointerException())
        // An unanswered earlier request is completed, so its Single yields false. Only the newest
        // request can be matched by a status report.
        volumeSubject?.apply {
            if (!hasComplete()) {
                onComplete()
            }
        }
        val result = PublishSubject.create<Boolean>()
        volumeSubject = result
        controller.setVolume(volume)
        pendingVolume = volume

        // Completes the subject without a value if the device does not report back within 15 seconds
        val timer = Observable.timer(15, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    if (!result.hasComplete()) {
                        // A timeout completes the subject without a value, which the caller
                        // receives as false.
                        result.onComplete()
                    }
                },
                onNext = {
                    if (!result.hasComplete()) {
                        result.onComplete()
                    }
                })
        // Kept in the composite so clearDisposables also cancels pending timers.
        disposables.add(timer)
        timeoutTimer = timer
        // The Single gives the first value sent, or false if the subject completes empty. With 40
        // pending, a report of 40 gives true, a report of 35 gives false, and no report within 15
        // seconds gives false.
        return result.first(false)
    }

    override fun onDeviceResult(result: ConfigStatus, deviceName: String) {
        listener?.get()?.onChangeResult(result)
    }

    override fun onPowerChanged(on: Boolean) {
    }

    override fun onStatus(data: MqttModel) {
        // A volume report answers the open request. It sends true only when a volume is pending
        // and equals the reported one, and a null pendingVolume gives false. The subject is then
        // completed and dropped and the timer cancelled. The listener gets the reported volume
        // even if no request was open.
        if (data.type == ModelType.VOICE_VOLUME) {
            (data as? VoiceVolumeMqttModel)?.let { model ->
                volumeSubject?.onNext(pendingVolume?.let { current ->
                    model.volume == current
                } == true)
                volumeSubject?.onComplete()
                volumeSubject = null
                timeoutTimer?.dispose()
                timeoutTimer = null
                listener?.get()?.onVolumeChanged(model.volume)
            }
        }
    }

    override fun clearDisposables() {
        // After dispose(), timers or voice loads added later are disposed as soon as they are
        // added.
        disposables.dispose()
        disposables.clear()
    }

    fun stopVolume() {
        device?.get()?.findMe()
    }

    fun canChangeVoice(): Boolean {
        val controller = device?.get()
        val battery = controller?.getDeviceState()?.battery?.value
        val status = controller?.getStateSubject()?.value
        // An unknown battery level or status counts as unable to change voice.
        return if (battery == null || status == null) {
            false
        } else {
            // The battery must be at least 30 and the status idle, charging, full or one of the
            // listed paused states. Battery 30 and CHARGING gives true; battery 29 gives false
            // whatever the status.
            battery >= 30 && (status == RobotStatus.IDLE || status == RobotStatus.CHARGING
                || status == RobotStatus.BATTERY_FULL || status == RobotStatus.SWEEPING_PAUSED
                || status == RobotStatus.SWEEP_SPOT_PAUSED || status == RobotStatus.REGION_SWEEP_PAUSED
                || status == RobotStatus.SMART_SWEEP_PAUSE || status == RobotStatus.BACK_HOME_PAUSED
                )
        }
    }

    fun isDeviceReady(): Boolean {
        // An unknown status counts as not ready.
        val status = device?.get()?.getStateSubject()?.value ?: return false
        return status != RobotStatus.OFFLINE && status != RobotStatus.CONNECTING
            && status != RobotStatus.FIRMWARE_UPDATING && status != RobotStatus.SPEECH_UPDATING
    }

    fun getDeviceId(): String? {
        // Returns the device state's current voice id, or null when the device or its state is
        // absent.
        return device?.get()?.getDeviceState()?.currentVoiceId
    }

    fun isFirmwareOutdated(): Boolean {
        // The firmware comes from the live state first, then from the device record's
        // softwareVersion. If neither is known, the method returns false.
        val firmware = device?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: device?.get()?.getDevice()?.softwareVersion
            ?: return false
        val requiredVersion = AppVersionConfig.instance.buildNumber ?: ""
        // Any comparison result other than ASCENDING against the build number counts as outdated.
        return VersionComparator.compare(firmware, requiredVersion) != ComparisonResult.ASCENDING
    }

    fun isServerVersionOutdated(): Boolean {
        val firmware = device?.get()?.getDeviceState()?.currentFirmwareVersion
            ?: device?.get()?.getDevice()?.softwareVersion
            ?: return false
        val requiredVersion = AppVersionConfig.instance.channel ?: ""
        // Same check as isFirmwareOutdated, but against the configured channel instead of the
        // build number.
        return VersionComparator.compare(firmware, requiredVersion) != ComparisonResult.ASCENDING
    }

    fun loadVoiceList() {
        val modelId = device?.get()?.getDevice()?.modelId
        val manufacturerId = device?.get()?.getDevice()?.manufacturerId
        // Both ids are required; without them nothing is requested and voicesSubject keeps its
        // last list.
        if (modelId == null || manufacturerId == null) {
            return
        }
        val controller = device?.get()
        controller?.getUpdateMode()?.listVoices(
            modelId = modelId,
            manufacturer = manufacturerId
        )?.subscribeBy(errorHandler,
            { page -> voicesSubject.onNext(page.content) }
        )?.apply {
            // Each loaded page's content replaces the list seen by voicesSubject subscribers, and
            // load errors go to errorHandler.
            disposables.add(this)
        }
    }
}
