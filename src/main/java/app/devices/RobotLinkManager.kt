/*
 * Keeps an MQTT link alive for one device. `connect` creates a controller if there is none, then
 * waits for the broker connection stream to emit `FRANKFURT`; at that point it subscribes the
 * device and starts a keep-alive that pings every 5 seconds. As a `Binding`, `attach` drops the
 * controller and asks the listener to reconnect on any non-`DISCONNECT` model, while `bind`
 * resubscribes the device when told it is not connected. The Rx callbacks hold the manager only
 * through `WeakReference`.
 */
package app.devices

import alexa.errorHandler
import app.command.Binding
import app.command.CloudMqttClient
import app.command.MqttRobotController
import app.command.SubscriptionListener
import app.device3.BrokerConnectionManager
import app.device3.DeviceGeneration
import app.mqtt.model.ModelType
import app.mqtt.model.MqttModel
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class RobotLinkManager(
    private val device: DeviceMoshi,
    private val listener: WeakReference<ReconnectListener>
) : Binding {

    /**
     * Collects every broker and keep-alive subscription, while `sessionSubscription` and
     * `pollSubscription` point at the latest of each so they can be disposed individually.
     */
    private val subscriptions = CompositeDisposable()
    private var sessionSubscription: Disposable? = null
    private var connection: MqttRobotController? = null
    private var pollSubscription: Disposable? = null

    /**
     * Disposes both streams before unsubscribing, then nulls the controller so the next `connect`
     * builds a fresh `MqttRobotController`.
     */
    fun close() {
        pollSubscription?.dispose()
        sessionSubscription?.dispose()
        connection?.unsubscribe()
        connection = null
    }

    fun connect() {
        if (connection == null) {
            connection = MqttRobotController(WeakReference(CloudMqttClient.secondaryClient()), WeakReference(this))
        }
        // Dropping the previous broker wait and keep-alive first means a repeated `connect` does
        // not stack a second wait or ping stream on the old ones.
        pollSubscription?.dispose()
        sessionSubscription?.dispose()
        val ref = WeakReference(this)
        val starter = KeepAliveStarter(ref)
        val subscribe = BrokerConnectionManager.getBrokerConnection(DeviceGeneration.FRANKFURT).subscribeBy(
            onError = errorHandler,
            onNext = { value ->
                if (value === DeviceGeneration.FRANKFURT) {
                    // Acts only on the FRANKFURT value: it subscribes this device, starts the
                    // keep-alive, then disposes the stored session subscription.
                    connection?.subscribeDevice(device.deviceId)
                    starter()
                    sessionSubscription?.dispose()
                }
            }
        )
        subscriptions.add(subscribe)
        // Stored so the `FRANKFURT` handler above can dispose this same subscription once the
        // device is subscribed.
        sessionSubscription = subscribe
    }

    /**
     * Unlike `close`, this keeps the controller object, so a later `connect` reuses it instead of
     * creating a new one.
     */
    fun cancelPolling() {
        pollSubscription?.dispose()
        connection?.unsubscribe()
    }

    override fun attach(data: MqttModel) {
        val type = data.type
        // A `DISCONNECT` model is ignored; any other type tears down the controller and notifies
        // the listener, if it is still reachable.
        if (type == ModelType.DISCONNECT) return
        connection?.unsubscribe()
        connection = null
        listener.get()?.onReconnectRequested()
    }

    override fun bind(connected: Boolean, service: SubscriptionListener) {
        if (!connected) {
            connection?.subscribeDevice(device.deviceId)
        }
    }

    interface ReconnectListener {
        fun onReconnectRequested()
    }

    // Starts a keep-alive that pings the robot every 5 seconds.
    private class KeepAliveStarter(
        private val ref: WeakReference<RobotLinkManager>
    ) : () -> Unit {

        override fun invoke() {
            val holder = ref.get() ?: return
            val interval = Observable.interval(5L, TimeUnit.SECONDS, Schedulers.io())
            val subscribe = interval.subscribeBy(onError = errorHandler, onNext = KeepAliveTick(ref))
            ref.get()?.let { it.subscriptions.add(subscribe) }
            // Replaces any earlier keep-alive so only the newest interval drives `sayHello`.
            holder.pollSubscription?.dispose()
            holder.pollSubscription = subscribe
        }

        private class KeepAliveTick(
            private val ref: WeakReference<RobotLinkManager>
        ) : (Long) -> Unit {

            /**
             * Each tick sends `sayHello`, e.g. ticks 0, 1 and 2 fire at 5, 10 and 15 seconds.
             */
            override fun invoke(tick: Long) {
                val holder = ref.get() ?: return
                holder.connection?.sayHello()
            }
        }
    }
}
