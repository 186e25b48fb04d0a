/*
 * Backs a quiet-hours setting: attach seeds three BehaviorSubjects from the device's dndData, the
 * UI edits them, and commitSettings sends the edited schedule in UTC. Two timers follow each
 * commit: after 5 s the device is asked for its state, and after 15 s, if no SILENCE_MODE status
 * has arrived, the subjects roll back to the last confirmed values and resultSubject emits false.
 * A status arriving through onStatus cancels that rollback, copies the reported values into both
 * the subjects and the confirmed fields, and emits true.
 */
package app.silence

import app.activity.ActivityStack
import app.activity.BaseViewModel
import app.device3.DeviceController
import app.device3.DeviceEventListener
import app.device3.ConfigStatus
import app.device3.TaskOutcome
import app.mqtt.model.ModelType
import app.mqtt.model.MqttModel
import app.mqtt.model.SilenceModeMqttModel
import app.ui.DateUtils
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class SilenceModePresenter : BaseViewModel(), DeviceEventListener {

    private var deviceMoshi: DeviceMoshi? = null
    private var containerRef: WeakReference<DeviceController>? = null
    private var silenceEnabled = false
    /**
     * Holds only the 15-second rollback timer, so applyState and the next commit can cancel it.
     */
    private var timerDisposable: Disposable? = null
    private val disposables = CompositeDisposable()

    val container get() = containerRef

    /** Emits true when the device reports its silence state, false when that report times out. */
    private val resultSubject = PublishSubject.create<Boolean>()

    /** Emits the silence/quiet toggle state. */
    val enabledSubject = BehaviorSubject.createDefault(false)

    /** Emits formatted start time (HH:mm) for the schedule. */
    val startTimeSubject = BehaviorSubject.createDefault("22:00")

    /** Emits formatted end time (HH:mm) for the schedule. */
    val endTimeSubject = BehaviorSubject.createDefault("07:00")

    /**
     * Set to false on commit and to true by applyState; the rollback acts only while it is still
     * false.
     */
    private var silenceValue: Boolean? = null
    private var timerDone = false
    private var suppressed = false

    /**
     * Last device-confirmed schedule, kept apart from the editable subjects; hasTimeChanged
     * compares against it and restoreValues restores from it.
     */
    private var startTime = "22:00"
    private var endTime = "07:00"

    /**
     * The controller must still be alive, and its dndData value must be a
     * SilenceModeMqttModel, or this throws. The subjects are seeded with the confirmed device
     * state.
     */
    fun attach(container: WeakReference<DeviceController>) {
        containerRef = container
        val ctrl = container.get()!!
        deviceMoshi = ctrl.getDevice()
        containerRef?.get()?.setViewRef(WeakReference(this))

        val state = ctrl.getDeviceState().dndData.value as SilenceModeMqttModel
        silenceEnabled = state.enabled
        startTime = state.start
        endTime = state.end

        enabledSubject.onNext(silenceEnabled)
        startTimeSubject.onNext(startTime)
        endTimeSubject.onNext(endTime)
    }

    fun commitSettings(): PublishSubject<Boolean> {
        // Subject values are the user's local HH:mm edits; DateUtils converts them to UTC before
        // sending.
        val utcStart = DateUtils.toUtcTime(startTimeSubject.value!!)
        val utcEnd = DateUtils.toUtcTime(endTimeSubject.value!!)

        containerRef?.get()?.setQuietHours(enabledSubject.value!!, utcStart, utcEnd)

        timerDone = false
        suppressed = false
        // Cancels a rollback pending from an earlier commit; that commit's 5-second request timer
        // is not cancelled and still fires.
        timerDisposable?.dispose()
        silenceValue = false

        disposables.add(
            Observable.timer(5, TimeUnit.SECONDS)
                .onErrorResumeNext { _: Throwable -> Observable.just(-1L) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = { containerRef?.get()?.requestDoNotDisturb(); timerDone = true }
                )
        )

        // Example: commit at t=0 and status request at t=5 s; a status at t=8 s disposes this
        // timer, otherwise at t=15 s the UI reverts to the confirmed values.
        val done = Observable.timer(15, TimeUnit.SECONDS)
            .onErrorResumeNext { _: Throwable -> Observable.just(-1L) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                    timerDone = false
                    suppressed = false
                    when (silenceValue) {
                        false -> {
                            resultSubject.onNext(false)
                            startTimeSubject.onNext(startTime)
                            endTimeSubject.onNext(endTime)
                            enabledSubject.onNext(silenceEnabled)
                        }
                        true -> {}
                        null -> {}
                    }
                }
            )
        disposables.add(done)
        timerDisposable = done
        // The same shared subject is returned on every call, so it also carries results from
        // refreshes and earlier commits.
        return resultSubject
    }

    override fun release() {
        // Once disposed, a CompositeDisposable disposes anything added later, so timers from a
        // later commitSettings never fire.
        disposables.dispose()
        disposables.clear()
    }

    fun formatTime(hour: Int, minute: Int): String {
        // formatTime(7, 5) gives "07:05".
        return String.format("%02d", hour) + ":" + String.format("%02d", minute)
    }

    fun hasTimeChanged(): Boolean {
        return startTimeSubject.value!! != startTime || endTimeSubject.value!! != endTime
    }

    private fun applyState(model: SilenceModeMqttModel) {
        timerDisposable?.dispose()
        silenceValue = true

        // Reported times pass through toUtcTimeStamp before being shown and stored as confirmed
        // values.
        val start = DateUtils.toUtcTimeStamp(model.start)
        val end = DateUtils.toUtcTimeStamp(model.end)

        if (!suppressed || timerDone) {
            startTimeSubject.onNext(start)
            endTimeSubject.onNext(end)
            enabledSubject.onNext(model.enabled)
            startTime = start
            endTime = end
            silenceEnabled = model.enabled
        }
        // Emitted for every status report, including replies to requestRefresh or the 5-second
        // request, not only after a commit.
        resultSubject.onNext(true)
    }

    fun requestRefresh() {
        containerRef?.get()?.requestDoNotDisturb()
    }

    override fun onPowerChanged(powerOn: Boolean) {}

    override fun onDeviceResult(result: ConfigStatus, deviceName: String) {
        ActivityStack.instance.showVoiceChangeWarning(result, deviceName)
    }

    override fun onStatus(data: MqttModel) {
        when (data.type) {
            ModelType.SILENCE_MODE -> applyState(data as SilenceModeMqttModel)
            else -> {}
        }
    }

    override fun onUpdateResult(result: TaskOutcome, deviceName: String) {
        ActivityStack.instance.showFirmwareUpdateWarning(result, deviceName)
    }

    fun restoreValues() {
        startTimeSubject.onNext(startTime)
        endTimeSubject.onNext(endTime)
        enabledSubject.onNext(silenceEnabled)
    }

    val isDeviceSilenceEnabled: Boolean
        get() = deviceMoshi?.isTrial == true
}
