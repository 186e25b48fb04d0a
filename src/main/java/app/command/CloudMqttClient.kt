/*
 * Wraps a Paho asynchronous MQTT client and exposes two shared instances, each tied to one broker.
 * It tracks a connection state and forwards connect, message, delivery and subscription results to
 * listeners held by weak references. connect must succeed before subscribe or publish do anything;
 * until then they report failure through onResult(false) or a null token. Paho callbacks arrive on
 * its own threads and are posted to a main-looper handler, where the state, the subscriber map and
 * the delivery listeners are updated. Both disconnect and connectionLost reset the state and fail
 * every registered subscriber through clearSubscribers.
 */
package app.command

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dorrinia.android.mqttservice.MqttConnectionState
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.MqttSecurityException
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence

/**
 * Implementing MqttCallback lets the client built in connect report lost connections, arrived
 * messages and finished deliveries back to this object.
 */
class CloudMqttClient(private val server: String) : MqttCallback, MqttClient {

    private var client: MqttAsyncClient? = null
    private var connectToken: IMqttToken? = null
    /**
     * Listeners are weak references, so a listener that has been collected is skipped silently by
     * every get()?. call.
     */
    private var connectionListener: WeakReference<ConnectionListener>? = null
    /**
     * This is the only value read by isConnected and isConnecting. connect sets it to CONNECTING
     * before the asynchronous connect, and the callbacks move it on from there.
     */
    private var state: MqttConnectionState = MqttConnectionState.DISCONNECTED
    /**
     * There is one listener per exact topic string, so subscribing again to the same topic
     * replaces the earlier listener.
     */
    private val subscribers: MutableMap<String, WeakReference<SubscriptionListener>> = mutableMapOf()

    private val deliveryListeners: MutableMap<IMqttDeliveryToken, WeakReference<SubscriptionListener>> = mutableMapOf()

    /**
     * A single Timer thread runs every subscribe timeout. timeoutTask holds only the most recently
     * scheduled task, and that is the one disconnect cancels.
     */
    private val timer: Timer = Timer()
    private var timeoutTask: TimerTask? = null

    private val handler: Handler = Handler(Looper.getMainLooper())

    companion object {

        // Access is lazy, so the holder object is first touched on the first request for either
        // client.
        private val primaryLazy = lazy { ClientHolder.primaryClient() }
        private val secondaryLazy = lazy { ClientHolder.secondaryClient() }

        fun primaryClient(): CloudMqttClient = primaryLazy.value
        fun secondaryClient(): CloudMqttClient = secondaryLazy.value

    }

    /**
     * Returns at once while connecting or connected, so a second call neither opens another
     * connection nor replaces the listener.
     */
    fun connect(context: Context, clientId: String, userName: String, pwd: String, listener: ConnectionListener) {
        if (state == MqttConnectionState.CONNECTING || state == MqttConnectionState.CONNECTED) {
            return
        }
        state = MqttConnectionState.CONNECTING
        this.connectionListener = WeakReference(listener)
        // Persistence uses the external files directory and falls back to a private app directory.
        // If both are null, the listener gets onDisconnected(false) and the method returns.
        var tempDirectory = context.getExternalFilesDir("Cache")
        if (null != tempDirectory) {
            tempDirectory.deleteOnExit()
        }
        if (null == tempDirectory) {
            tempDirectory = context.getDir("Cache", Context.MODE_PRIVATE)
            if (null == tempDirectory) {
                connectionListener?.get()?.onDisconnected(false, this)
                return
            }
        }

        val options = MqttConnectOptions()
        options.mqttVersion = MqttConnectOptions.MQTT_VERSION_3_1_1
        options.userName = userName
        options.password = pwd.toCharArray()
        // With a clean session the broker keeps no subscriptions between connections, so topics
        // must be subscribed again after every connect.
        options.isCleanSession = true

        try {
            // Any earlier client is closed and replaced before a new one is built for the same
            // server with the given client id.
            client?.close()
            client = null
            client = MqttAsyncClient(server, clientId, MqttDefaultFilePersistence(tempDirectory.absolutePath))
            // The callback is set before connecting, so events from this connection go to
            // connectionLost, messageArrived and deliveryComplete.
            client?.setCallback(this)
            connectToken = client?.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(token: IMqttToken?) {
                    handler.post {
                        state = MqttConnectionState.CONNECTED
                        connectionListener?.get()?.onConnected(this@CloudMqttClient)
                    }
                }

                override fun onFailure(token: IMqttToken?, exception: Throwable?) {
                    handler.post {
                        state = MqttConnectionState.DISCONNECTED
                        // The flag is true only when the failure is a MqttSecurityException.
                        connectionListener?.get()?.onDisconnected(exception is MqttSecurityException, this@CloudMqttClient)
                    }
                }

            })
        } catch (e:  Exception) {
            // Reason code 32100 is treated as an already established connection
            if (e is MqttException && e.reasonCode == 32100) {
                // This path reports success on the caller's thread, not through the handler.
                state = MqttConnectionState.CONNECTED
                connectionListener?.get()?.onConnected(this)
                return
            }
            state = MqttConnectionState.DISCONNECTED
            connectionListener?.get()?.onDisconnected(false, this)
        }
    }

    /**
     * Each step has its own try, so close still runs if disconnect throws. Clearing subscribers
     * last sends onResult(false) to each live subscriber.
     */
    fun disconnect() {
        try {
            client?.disconnect()
        } catch (e: Exception) {
        }
        try {
            client?.close()
        } catch (e: Exception) {
        }
        // The client is dropped even if disconnect throws, so the next connect builds a new one.
        client = null
        state = MqttConnectionState.DISCONNECTED
        timeoutTask?.cancel()
        clearSubscribers()
    }

    fun isConnected(): Boolean {
        return state == MqttConnectionState.CONNECTED
    }

    fun isConnecting(): Boolean {
        return state == MqttConnectionState.CONNECTING
    }

    override fun connectionLost(cause: Throwable?) {
        // This is posted to the main looper, like the connect callbacks, so the state change and
        // the listener call happen on one thread.
        handler.post {
            state = MqttConnectionState.DISCONNECTED
            connectionListener?.get()?.onDisconnected(cause is MqttSecurityException, this@CloudMqttClient)
            clearSubscribers()
        }
    }

    override fun messageArrived(topic: String?, message: MqttMessage?) {
        handler.post {
            if (topic != null && message != null) {
                // Messages whose topic has no live listener are dropped. The lookup uses the exact
                // string stored by subscribe.
                subscribers[topic]?.get()?.onMessage(message)
            }
        }
    }

    override fun deliveryComplete(token: IMqttDeliveryToken?) {
        handler.post {
            token?.let {
                deliveryListeners[token]?.get()?.onDelivery(it)
            }
            // The entry is removed after the call, so each token notifies its listener at most
            // once.
            deliveryListeners.remove(token)
        }
    }

    override fun subscribe(topic: String, qos: Int, service: SubscriptionListener) {
        if (isConnected() && client != null) {
            // Gives up on the subscription when no answer arrives in time
            val task = object :TimerTask() {
                override fun run() {
                    // This runs on the Timer thread and hands the work to the main looper.
                    handler.post {
                        try {
                            client?.unsubscribe(topic)
                        } catch (e: Exception) {
                        }
                        subscribers.remove(topic)
                        service.onResult(false)
                    }
                }
            }
            timeoutTask = task
            // The timeout is 30000 ms, which is 30 seconds.
            timer.schedule(task, 30000L)
            try {
                // The topic is passed here, and both callbacks act only when token?.userContext returns
                // this same string.
                client?.subscribe(topic, qos, topic, object : IMqttActionListener {
                    override fun onSuccess(token: IMqttToken?) {
                        handler.post {
                            val tag = token?.userContext
                            if (tag is String && tag == topic) {
                                task.cancel()
                                // A listener is stored only after the broker confirms the
                                // subscription, so messageArrived cannot reach a topic whose
                                // subscription failed.
                                subscribers[topic] = WeakReference(service)
                                service.onResult(true)
                            }
                        }
                    }

                    override fun onFailure(token: IMqttToken?, exception: Throwable?) {
                        handler.post {
                            val tag = token?.userContext
                            if (tag is String && tag == topic) {
                                task.cancel()
                                service.onResult(false)
                            }
                        }
                    }

                })
            } catch (e: Exception) {
                // If subscribe throws before returning, the timeout is cancelled and failure is
                // reported at once.
                task.cancel()
                service.onResult(false)
            }

        } else {
            // When not connected, failure is reported right away on the caller's thread.
            service.onResult(false)
        }
    }

    /**
     * Only topics stored by a successful subscribe are sent to the broker. The local entry is
     * removed first, and the broker's answer is ignored through NoOpActionListener.
     */
    override fun unsubscribe(topic: String) {
        if (null == client) return
        if (!subscribers.containsKey(topic)) return
        subscribers.remove(topic)
        try {
            client?.unsubscribe(topic, topic, NoOpActionListener())
        } catch (e: Exception){
        }
    }

    override fun publish(
        topic: String,
        payload: String,
        qos: Int,
        retained: Boolean,
        delegate: SubscriptionListener
    ): IMqttDeliveryToken? {
        // Returns null when not connected or when publish throws; otherwise it returns the Paho
        // token. toByteArray encodes the payload as UTF-8.
        if (isConnected().not() || client == null) return null
        return try {
            val token = client?.publish(topic, payload.toByteArray(), qos, retained)
            token?.let {
                // Keyed by token so deliveryComplete() can hand the completion back to the sender.
                deliveryListeners[it] = WeakReference(delegate)
            }
            token
        }catch (e:  Exception) {
            null
        }
    }

    /**
     * Every live subscriber receives onResult(false). Delivery listeners are dropped without any
     * call.
     */
    private fun clearSubscribers() {
        for ((_, desc) in subscribers) {
            desc.get()?.onResult(false)
        }
        subscribers.clear()
        deliveryListeners.clear()
    }

    /**
     * The first access to this object builds both clients together, once.
     */
    private object ClientHolder {
        // The system properties point runs and tests at a local broker.
        private val primary = CloudMqttClient(System.getProperty("taldabex.mqtt.cloud", "ssl://iot.vendor-one.example:8883"))
        private val secondary = CloudMqttClient(System.getProperty("taldabex.mqtt.cloud2", "ssl://iot.vendor-two.example:8883"))

        fun secondaryClient(): CloudMqttClient = secondary
        fun primaryClient(): CloudMqttClient = primary
    }

    /**
     * Discards both outcomes and is used where unsubscribe needs no result.
     */
    class NoOpActionListener: IMqttActionListener {
        override fun onSuccess(token: IMqttToken?) {
        }

        override fun onFailure(token: IMqttToken?, exception: Throwable?) {
        }

    }
}
