/*
 * Runs one device's firmware update over MQTT as a small state machine kept in state. prepare
 * waits for the FRANKFURT broker connection, subscribes the device on a secondary-client
 * MqttRobotController and returns stateSubject, which emits true and completes once bind reports
 * that task's connection. startUpdate then subscribes again and starts the RebootController.
 * Callbacks then settle the result: a timeout reports failure, and any non-disconnect model
 * received while UPDATING reports success.
 */
package app.devices

import app.command.Binding
import app.command.CloudMqttClient
import app.command.MqttRobotController
import app.command.SubscriptionListener
import app.device3.BrokerConnectionManager
import app.device3.DeviceGeneration
import app.device3.RebootController
import app.device3.UpdateListener as RebootListener
import app.mqtt.model.ModelType
import app.mqtt.model.MqttModel
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference

/**
 * Handles the firmware update lifecycle for a device.
 *
 * Drives the update state machine and notifies the listener of the final result.
 */
class FirmwareUpdater(
    private val device: DeviceMoshi,
    private val listener: WeakReference<UpdateListener>
) : RebootListener, Binding {

    /** Notifies when the update process completes (success or failure). */
    interface UpdateListener {
        fun onUpdateFinished(success: Boolean)
    }

    /**
     * Null before prepare and after release or a reported success, so calls routed through it do
     * nothing then.
     */
    private var updateTask: MqttRobotController? = null
    private var updateChecker: RebootController? = null

    private val stateSubject = PublishSubject.create<Boolean>()
    private var state = UpdateState.IDLE
    private val disposables = CompositeDisposable()

    fun prepare(): Observable<Boolean> {
        state = UpdateState.PREPARING
        this.updateChecker = RebootController(WeakReference(this))
        this.updateTask = MqttRobotController(WeakReference(CloudMqttClient.secondaryClient()), WeakReference(this))
        val weak = WeakReference(this)
        // onError reports failure and errors stateSubject; a FRANKFURT emission subscribes the
        // device, and clear() disposes this connection subscription so later emissions are
        // ignored.
        val connection = BrokerConnectionManager.getBrokerConnection(DeviceGeneration.FRANKFURT).subscribeBy(
            onError = {
                weak.get()?.listener?.get()?.onUpdateFinished(false)
                stateSubject.onError(NullPointerException())
                disposables.clear()
            },
            onNext = { generation ->
                if (generation == DeviceGeneration.FRANKFURT) {
                    weak.get()?.updateTask?.subscribeDevice(device.deviceId)
                    disposables.clear()
                }
            }
        )
        disposables.add(connection)
        return stateSubject
    }

    override fun bind(isConnected: Boolean, service: SubscriptionListener) {
        // Only the task created in prepare counts, and only while PREPARING; stateSubject emits
        // true and completes whether or not it connected, and only state records READY or IDLE.
        if (service == updateTask && state == UpdateState.PREPARING) {
            state = if (isConnected) UpdateState.READY else UpdateState.IDLE
            stateSubject.onNext(true)
            stateSubject.onComplete()
        }
    }

    /** Starts the update on the device and restarts the update checker. */
    fun startUpdate() {
        // There is no state check, so this also runs from PAUSED and resubscribes the task that
        // pause unsubscribed.
        state = UpdateState.UPDATING
        updateTask?.subscribeDevice(device.deviceId)
        updateChecker?.start()
    }

    /** Pauses an in-progress update, stopping the update checker and the MQTT task. */
    fun pause() {
        if (state != UpdateState.UPDATING) return
        state = UpdateState.PAUSED
        updateChecker?.cancel()
        updateTask?.unsubscribe()
    }

    /**
     * Drops both collaborators without changing state or disposing disposables, so prepare must
     * run again before startUpdate has any effect.
     */
    fun release() {
        updateChecker?.cancel()
        updateChecker = null
        updateTask?.unsubscribe()
        updateTask = null
    }

    override fun onFirmwareUpdateTimeout() {
        if (state != UpdateState.UPDATING) return
        state = UpdateState.IDLE
        listener.get()?.onUpdateFinished(false)
    }

    override fun requestFirmwareStatus() {
        updateTask?.requestFirmwareInfo()
    }

    override fun requestFirmwareProcess() {
        updateTask?.requestFirmwareProcess()
    }

    override fun attach(data: MqttModel) {
        // Any model other than DISCONNECT that arrives while UPDATING is taken as completion; the
        // task is dropped, so a new update needs prepare first.
        if (state != UpdateState.UPDATING) return
        if (data.type == ModelType.DISCONNECT) return

        state = UpdateState.IDLE
        updateTask?.unsubscribe()
        updateTask = null
        listener.get()?.onUpdateFinished(true)
    }
}
