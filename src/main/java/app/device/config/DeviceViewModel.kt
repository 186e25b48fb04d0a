/*
 * Mirrors parts of a device controller's state into its own BehaviorSubjects, so observers can
 * read the latest values without touching the controller. The constructor looks up the controller
 * for the device and subscribes to each state stream that exists. Integer codes become enums, with
 * a fallback for unknown codes. Callbacks reach the view model only through a weak reference, and
 * all subscriptions share one CompositeDisposable that dispose() releases.
 */
package app.device.config

import app.activity.BaseViewModel
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import app.device3.DeviceController
import app.device3.DeviceManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import app.mqtt.model.FanSpeed
import app.mqtt.model.SweepDirection
import app.mqtt.model.SweepFanMode
import java.lang.ref.WeakReference
import java.security.InvalidParameterException

class DeviceViewModel(device: DeviceMoshi) : BaseViewModel() {
    /**
     * Weak, so the view model never keeps the controller alive. Construction throws
     * InvalidParameterException when DeviceManager has no reference for the device.
     */
    val robot: WeakReference<DeviceController>

    // Reactive Fields
    private val subscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Created empty: a subject whose source stream is missing never emits, and late subscribers
     * get the last forwarded value.
     */
    val cleaning: BehaviorSubject<Boolean> = BehaviorSubject.create()

    val charging: BehaviorSubject<Boolean> = BehaviorSubject.create()

    val docked: BehaviorSubject<Boolean> = BehaviorSubject.create()

    val connected: BehaviorSubject<Boolean> = BehaviorSubject.create()

    val sweepFanMode: BehaviorSubject<SweepFanMode> = BehaviorSubject.create()
    val sweepDirectionMode: BehaviorSubject<SweepDirection> = BehaviorSubject.create()

    val mopMode: BehaviorSubject<FanSpeed> = BehaviorSubject.create()

    init {
        this.robot = DeviceManager.getInstance().getDeviceRef(device) ?: throw InvalidParameterException()
        // Callbacks capture this weak reference instead of the view model, so the controller's
        // subjects do not hold it. Once it is collected, each callback does nothing.
        val weakThis = WeakReference(this)

        val stateBehaviorSubject: BehaviorSubject<Boolean>? =
            robot.get()?.deviceState?.childSafetyLockStatus
        // A null stream, whether the controller is gone or its state lacks the stream, leaves the
        // matching subject without values.
        if (stateBehaviorSubject != null) {
            subscriptions.add(
                stateBehaviorSubject.subscribeBy(onNext = {
                    weakThis.get()?.cleaning?.onNext(it)
                })
            )
        }
        val dndDataBehaviorSubject = robot.get()?.deviceState?.dndData
        if (dndDataBehaviorSubject != null) {
            subscriptions.add(
                dndDataBehaviorSubject.subscribeBy(onNext = {
                    weakThis.get()?.charging?.onNext(it.isEnabled)
                })
            )
        }
        // Read once at construction and never updated; it is false when the controller, its state
        // or the flag is unavailable.
        docked.onNext(
            robot.get()?.deviceState?.isDyeingMapEnabled ?: false
        )
        val smartPressurizationBehaviorSubject: BehaviorSubject<Boolean>? =
            robot.get()?.deviceState?.smartPressurization
        if (smartPressurizationBehaviorSubject != null) {
            subscriptions.add(
                smartPressurizationBehaviorSubject.subscribeBy(onNext = {
                    weakThis.get()?.connected?.onNext(
                        it
                    )
                })
            )
        }
        // Codes that fromCode does not recognize become NORMAL, so a non-null mode is always
        // emitted.
        val sweepFanModeBehaviorSubject: BehaviorSubject<Int>? =
            robot.get()?.deviceState?.sweepFanModeBehaviorSubject
        if (sweepFanModeBehaviorSubject != null) {
            subscriptions.add(
                sweepFanModeBehaviorSubject.subscribeBy(onNext = { mode: Int ->
                    weakThis.get()?.sweepFanMode?.onNext(
                        SweepFanMode.FACTORY.fromCode(
                            mode
                        ) ?: SweepFanMode.NORMAL)
                })
            )
        }
        val sweepDirectionBehaviorSubject = robot.get()?.deviceState?.sweepDirectionBehaviorSubject
        if (sweepDirectionBehaviorSubject != null) {
            subscriptions.add(
                sweepDirectionBehaviorSubject.subscribeBy(onNext = { mode: Int ->
                    weakThis.get()?.sweepDirectionMode?.onNext(
                        SweepDirection.fromCode(
                            mode
                        ) ?: SweepDirection.VERTICAL
                    )
                })
            )
        }
        // Mop mode uses FanSpeed codes, and an unknown code falls back to FanSpeed.NORMAL.
        val mopModeBehaviorSubject: BehaviorSubject<Int>? =
            robot.get()?.deviceState?.mopModeBehaviorSubject
        if (mopModeBehaviorSubject != null) {
            subscriptions.add(
                mopModeBehaviorSubject.subscribeBy(onNext = { mode: Int ->
                    weakThis.get()?.mopMode?.onNext(
                        FanSpeed.FACTORY.fromCode(
                            mode
                        ) ?: FanSpeed.NORMAL
                    )
                })
            )
        }
    }

    /**
     * Stops all forwarding. The subjects are not completed, so observers keep the last value but
     * get no updates. Anything added later to a disposed CompositeDisposable is disposed at once.
     */
    override fun dispose() {
        subscriptions.dispose()
    }
}
