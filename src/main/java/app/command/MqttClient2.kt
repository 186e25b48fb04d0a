package app.command

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dorrinia.android.mqttservice.MqttConnectionState
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import t8.a_2
import t8.c_2
import t8.e_2
import t8.f_2
import t8.g_2
import t8.j_2
import t8.l_2
import t8.m_2
import t8.q_2
import z8.b_2

/**
 * Client callbacks are posted to the main looper before they touch state, the maps or any
 * listener.
 */
class MqttClient2(private val server: String) : g_2, MqttClient {

    private var client: f_2? = null
    private var connectToken: e_2? = null
    private var connectionListener: WeakReference<ConnectionListener>? = null
    private var state: MqttConnectionState = MqttConnectionState.DISCONNECTED
    /**
     * Listeners are held weakly, so callers must keep their own strong reference or their
     * callbacks stop.
     */
    private val subscribers: MutableMap<String, WeakReference<SubscriptionListener>> = mutableMapOf()

    private val deliveryListeners: MutableMap<c_2, WeakReference<SubscriptionListener>> = mutableMapOf()

    private val timer: Timer = Timer()
    private var timeoutTask: TimerTask? = null

    private val handler: Handler = Handler(Looper.getMainLooper())

    companion object {

        // Each shared instance is created on first request.
        private val primaryLazy = lazy { ClientHolder.primaryClient() }
        private val secondaryLazy = lazy { ClientHolder.secondaryClient() }

        fun primaryClient(): MqttClient2 = primaryLazy.value
        fun secondaryClient(): MqttClient2 = secondaryLazy.value

    }

    fun connect(context: Context, clientId: String, userName: String, pwd: String, listener: ConnectionListener) {
        // Calls made while connecting or connected return at once and keep the earlier listener.
        if (state == MqttConnectionState.CONNECTING || state == MqttConnectionState.CONNECTED) {
            return
        }
        state = MqttConnectionState.CONNECTING
        this.connectionListener = WeakReference(listener)
        // If external storage gives no directory, the private app directory is used instead.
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

        val options = j_2()
        options.t(4)
        options.v(userName)
        options.u(pwd.toCharArray())
        options.s(true)

        try {
            // Any earlier client is closed first, so one object never drives two clients.
            client?.close()
            client = null
            client = f_2(server, clientId, b_2(tempDirectory.absolutePath))
            client?.S0(this)
            connectToken = client?.k0(options, null, object : a_2 {
                override fun a(token: e_2?) {
                    handler.post {
                        state = MqttConnectionState.CONNECTED
                        connectionListener?.get()?.onConnected(this@MqttClient2)
                    }
                }

                override fun b(token: e_2?, exception: Throwable?) {
                    handler.post {
                        state = MqttConnectionState.DISCONNECTED
                        // The flag is true only when the failure is a q_2.
                        connectionListener?.get()?.onDisconnected(exception is q_2, this@MqttClient2)
                    }
                }

            })
        } catch (e:  Exception) {
            // Reason code 32100 is treated as an already established connection
            if (e is l_2 && e.a() == 32100) {
                state = MqttConnectionState.CONNECTED
                connectionListener?.get()?.onConnected(this)
                return
            }
            state = MqttConnectionState.DISCONNECTED
            connectionListener?.get()?.onDisconnected(false, this)
        }
    }

    fun disconnect() {
        try {
            client?.E0()
        } catch (e: Exception) {
        }
        // The client is dropped even if E0 throws, so the next connect builds a new one.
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

    override fun b(cause: Throwable?) {
        handler.post {
            state = MqttConnectionState.DISCONNECTED
            connectionListener?.get()?.onDisconnected(cause is q_2, this@MqttClient2)
            clearSubscribers()
        }
    }

    override fun a(topic: String?, message: m_2?) {
        handler.post {
            if (topic != null && message != null) {
                // Messages for a topic with no live subscriber are dropped.
                subscribers[topic]?.get()?.onMessage(message)
            }
        }
    }

    override fun f(token: c_2?) {
        handler.post {
            token?.let {
                deliveryListeners[token]?.get()?.onDelivery(it)
            }
            // The entry is removed even when the listener is gone, so each token is reported at
            // most once.
            deliveryListeners.remove(token)
        }
    }

    override fun subscribe(topic: String, qos: Int, service: SubscriptionListener) {
        if (isConnected() && client != null) {
            // Gives up on the subscription when no answer arrives in time
            val task = object :TimerTask() {
                override fun run() {
                    // This runs on the Timer thread, not the main looper.
                    client?.Y0(topic)
                    subscribers.remove(topic)
                    service.onResult(false)
                }
            }
            // Only the latest timeout is kept here, so disconnect cancels just that one.
            timeoutTask = task
            timer.schedule(task, 30000L)
            try {
                // The topic is passed here, and both callbacks act only when token?.c() returns
                // this same string.
                client?.V0(topic, qos, topic, object : a_2 {
                    override fun a(token: e_2?) {
                        handler.post {
                            val tag = token?.c()
                            if (tag is String && tag == topic) {
                                task.cancel()
                                // The listener is stored only after the subscription succeeds.
                                subscribers[topic] = WeakReference(service)
                                service.onResult(true)
                            }
                        }
                    }

                    override fun b(token: e_2?, exception: Throwable?) {
                        handler.post {
                            val tag = token?.c()
                            if (tag is String && tag == topic) {
                                task.cancel()
                                service.onResult(false)
                            }
                        }
                    }

                })
            } catch (e: Exception) {
                task.cancel()
                service.onResult(false)
            }

        } else {
            service.onResult(false)
        }
    }

    override fun unsubscribe(topic: String) {
        if (null == client) return
        // Only topics with a stored subscriber reach the client.
        if (!subscribers.containsKey(topic)) return
        subscribers.remove(topic)
        try {
            client?.Z0(topic, topic, NoOpActionListener())
        } catch (e: Exception){
        }
    }

    override fun publish(
        topic: String,
        payload: String,
        qos: Int,
        retained: Boolean,
        delegate: SubscriptionListener
    ): c_2? {
        // A null return means nothing was sent, and no delivery callback follows.
        if (isConnected().not() || client == null) return null
        return try {
            val token = client?.Q0(topic, payload.toByteArray(), qos, retained)
            token?.let {
                // Keyed by token so f() can hand the completion back to the sender.
                deliveryListeners[it] = WeakReference(delegate)
            }
            token
        }catch (e:  Exception) {
            null
        }
    }

    private fun clearSubscribers() {
        // Every live subscriber gets onResult(false). Delivery listeners are dropped without a
        // call.
        for ((_, desc) in subscribers) {
            desc.get()?.onResult(false)
        }
        subscribers.clear()
        deliveryListeners.clear()
    }

    private object ClientHolder {
        private val primary = MqttClient2("ssl://iot.vendor-one.example:8883")
        private val secondary = MqttClient2("ssl://iot.vendor-two.example:8883")

        fun secondaryClient(): MqttClient2 = secondary
        fun primaryClient(): MqttClient2 = primary
    }

    class NoOpActionListener: a_2 {
        override fun a(token: e_2?) {
        }

        override fun b(token: e_2?, exception: Throwable?) {
        }

    }
}
