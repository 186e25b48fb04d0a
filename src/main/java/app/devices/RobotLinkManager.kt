package app.devices

import alexa.getErrorHandler
import app.command.Binding
import app.command.MqttClient2
import app.command.MqttRobotController
import app.command.SubscriptionListener
import app.device3.BrokerConnectionManager
import app.device3.DeviceGeneration
import app.mqtt.model.ModelType
import app.mqtt.model.MqttModel
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import app.callback.g
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class RobotLinkManager(
    private val device: DeviceMoshi,
    private val listener: WeakReference<ReconnectListener>
) : Binding {

    private val subscriptions = m5.a_2()
    private var sessionSubscription: m5.b_2? = null
    private var connection: MqttRobotController? = null
    private var pollSubscription: m5.b_2? = null

    /**
     * Also nulls the controller, so the next connect() builds a fresh one. cancelPolling() keeps
     * it.
     */
    fun close() {
        pollSubscription?.d()
        connection?.unsubscribe()
        connection = null
    }

    fun connect() {
        // The controller is created once and reused until close() or attach() clears it.
        if (connection == null) {
            connection = MqttRobotController(WeakReference(MqttClient2.instance), WeakReference(this))
        }
        pollSubscription?.d()
        // Weak references let the keep-alive callbacks return early once this manager is gone,
        // rather than holding it.
        val ref = WeakReference(this)
        val starter = KeepAliveStarter(ref)
        val subscribe = BrokerConnectionManager.observe(DeviceGeneration.FRANKFURT).g(
            onError = getErrorHandler(),
            onNext = { value ->
                if (value === DeviceGeneration.FRANKFURT) {
                    // Acts only on the FRANKFURT value: it subscribes this device, starts the
                    // keep-alive, then calls d() on the stored session subscription.
                    connection?.subscribeDevice(device.deviceId)
                    starter()
                    sessionSubscription?.d()
                }
            }
        )
        subscriptions.c(subscribe)
        // Stored so the onNext handler above can reach this same subscription.
        sessionSubscription = subscribe
    }

    fun cancelPolling() {
        pollSubscription?.d()
        connection?.unsubscribe()
    }

    /**
     * Any type other than DISCONNECT drops the controller and asks the listener to reconnect.
     */
    override fun attach(data: MqttModel) {
        val type = data.type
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
            val interval = j5.j_2.w(5L, TimeUnit.SECONDS, h6.a_2.b())
            val subscribe = interval.g(onError = getErrorHandler(), onNext = KeepAliveTick(ref))
            ref.get()?.let { it.subscriptions.c(subscribe) }
            holder.pollSubscription = subscribe
        }

        private class KeepAliveTick(
            private val ref: WeakReference<RobotLinkManager>
        ) : (Long) -> Unit {

            override fun invoke(tick: Long) {
                val holder = ref.get() ?: return
                holder.connection?.sayHello()
            }
        }
    }
}
