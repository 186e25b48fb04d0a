package viewmodel

import app.activity.BaseViewModel
import app.device3.DeviceController
import app.mqtt.model.SmartPressurizationMqttModel
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Adaptive floor detection (the robot's smart pressurization) of one device: mirrors the value the
 * robot reports and sends the user's changes, waiting up to 15 s for the robot to confirm.
 */
class AdaptiveFloorViewModel : BaseViewModel() {

    interface AdaptiveFloorViewListener {
        fun onDialogDismissed()
        fun onNoOperatePermission()
        fun onOtherUserChanged()
        fun onRequestClosed()
    }

    private var listener: WeakReference<AdaptiveFloorViewListener>? = null
    private var deviceRef: WeakReference<DeviceController>? = null
    private val disposables = CompositeDisposable()
    private var stateSubscription: Disposable? = null
    private var timeout: Disposable? = null

    // The value last sent and not yet confirmed by the robot; null while nothing is pending.
    private var pendingValue: Boolean? = null

    /** The value the switch shows: the robot's report, or the user's pending choice. */
    val switchValue: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    fun setListener(listener: AdaptiveFloorViewListener) {
        this.listener = WeakReference(listener)
    }

    fun setDevice(deviceRef: WeakReference<DeviceController>) {
        this.deviceRef = deviceRef
    }

    /** Follows the value the robot reports for this device. */
    fun refresh() {
        stateSubscription?.dispose()
        val state = deviceRef?.get()?.getDeviceState()?.smartPressurization ?: return
        stateSubscription = state
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { reported -> onReported(reported) }
            .also { disposables.add(it) }
    }

    fun updateSwitchValue(value: Boolean) {
        val controller = deviceRef?.get()
        if (controller == null) {
            switchValue.onNext(!value)
            listener?.get()?.onDialogDismissed()
            return
        }
        // Trial devices may not change settings: the switch returns to the robot's value.
        if (controller.getDevice().isTrial == true) {
            switchValue.onNext(controller.getDeviceState().smartPressurization.value ?: false)
            listener?.get()?.onNoOperatePermission()
            return
        }
        pendingValue = value
        switchValue.onNext(value)
        controller.setSmartPressurization(SmartPressurizationMqttModel.createRandom(value))
        timeout?.dispose()
        timeout = Observable.timer(15, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // No report in time: the switch shows the last reported value again.
                pendingValue = null
                switchValue.onNext(deviceRef?.get()?.getDeviceState()?.smartPressurization?.value ?: false)
                listener?.get()?.onRequestClosed()
            }
            .also { disposables.add(it) }
    }

    private fun onReported(reported: Boolean) {
        val pending = pendingValue
        if (pending == null) {
            switchValue.onNext(reported)
            return
        }
        // The report ends the wait; a value other than the one sent means someone else changed it.
        pendingValue = null
        timeout?.dispose()
        switchValue.onNext(reported)
        if (reported == pending) {
            listener?.get()?.onDialogDismissed()
        } else {
            listener?.get()?.onOtherUserChanged()
        }
    }

    override fun release() {
        disposables.clear()
        pendingValue = null
    }
}
