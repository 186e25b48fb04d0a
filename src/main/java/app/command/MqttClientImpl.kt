package app.command

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dorrinia.android.mqttservice.MqttConnectionState
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence
import org.eclipse.paho.client.mqttv3.MqttSecurityException

/**
 * Paho invokes these callbacks on its own threads. Each one is posted to the main looper before
 * any listener is touched.
 */
class MqttClientImpl(val deviceId: UUID): MqttCallback, MqttClient {
    private var client: MqttAsyncClient? = null
    /**
     * Listeners are held weakly, so this client never keeps them alive. Once one is collected, its
     * notifications are dropped.
     */
    private var listenerRef: WeakReference<ConnectionListener>? = null
    private var subscriberRef: WeakReference<SubscriptionListener>? = null
    /**
     * One Timer thread runs every subscribe timeout.
     */
    private val timer: Timer = Timer()
    /**
     * Holds only the latest subscribe timeout, and disconnect cancels just this one.
     */
    private var timeoutTask: TimerTask? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    var state = MqttConnectionState.DISCONNECTED
        private set

    val isConnected: Boolean
        get() = (state == MqttConnectionState.CONNECTED)

    override fun messageArrived(topic: String?, message: MqttMessage?) {
        mainHandler.post { notifyMessage(topic, message, this) }
    }

    override fun connectionLost(cause: Throwable?) {
        mainHandler.post { notifyConnectionLost(this,cause) }
    }

    override fun deliveryComplete(token: IMqttDeliveryToken?) {
        mainHandler.post { notifyDeliveryComplete(token, this) }
    }

    override fun publish(topic: String, payload: String, qos: Int, retained: Boolean, delegate: SubscriptionListener): IMqttDeliveryToken? {
        // Returns null when not connected, and also when Paho throws.
        if (!this.isConnected) return null

        var result: IMqttDeliveryToken? = null
        try {
            val bytes = payload.toByteArray(charset = Charsets.UTF_8)
            result = client?.publish(topic, bytes, qos, retained)
        } catch (ex: Exception) {}

        return result
    }

    override fun subscribe(topic: String, qos: Int, service: SubscriptionListener) {
        if (!isConnected) {
            service.onResult(false)
            return
        }

        if (client == null) {
            service.onResult(false)
            return
        }

        // Gives up the subscription if it is not confirmed within five minutes
        val task = object : TimerTask() {
            // Runs on the Timer thread, so this onResult(false) is not delivered on the main
            // thread.
            override fun run() {
                try {
                    client?.unsubscribe(topic)
                } catch (ex: Exception) {}
                service.onResult(false)
            }
        }
        timeoutTask = task
        // 5 * 60 * 1000 = 300,000 ms.
        timer.schedule(task, 5 * 60 * 1000)

        try {
            client?.subscribe(topic, qos, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    mainHandler.post {
                        // Cancelling keeps the timeout from reporting failure after a confirmed
                        // subscription.
                        task.cancel()
                        service.onResult(true)
                        // Replaces any earlier subscriber, so all later messages go to this
                        // listener.
                        subscriberRef = WeakReference(service)
                    }
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    mainHandler.post {
                        task.cancel()
                        service.onResult(false)
                    }
                }
            })
        } catch (ex: Exception) {
            // A synchronous failure is reported on the caller's thread.
            task.cancel()
            service.onResult(false)
        }
    }

    override fun unsubscribe(topic: String) {
        try {
            client?.unsubscribe(topic, null, object : IMqttActionListener {
                // Clears the subscriber whichever topic was unsubscribed.
                override fun onSuccess(asyncActionToken: IMqttToken?) { subscriberRef = null }
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {}
            })
        } catch (ex: Exception) {}
    }

    /**
     * Connect to the given MQTT server.
     *
     * @param context       The context where the MQTT client will be created.
     * @param ip            The IP address of the MQTT server.
     * @param serverPort    The port of the MQTT server.
     * @param clientId      Not used; a random client id is generated.
     * @param userName      Not used; fixed credentials are sent.
     * @param pwd           Not used; fixed credentials are sent.
     * @param listener      The ConnectionListener interface object references to
     *                      the object whose methods are called in response to either successful
     *                      or unsuccessful connections as well as for when the client loses
     *                      its connection to the server.
     */
    fun connect(context: Context, ip: String, serverPort: Int, clientId: String, userName: String, pwd: String, listener: ConnectionListener) {
        // Calls made while connecting or connected are ignored, and the earlier listener stays.
        if (state != MqttConnectionState.DISCONNECTED) {
            return
        }

        state = MqttConnectionState.CONNECTING
        listenerRef = WeakReference(listener)
        // Falls back to the app's private internal directory (mode 0) when external storage is
        // unavailable.
        val path= context.getExternalFilesDir("Cache") ?: context.getDir("Cache", 0)
        if (path == null)
        {
            listenerRef?.get()?.onDisconnected(false, this)
            return
        }

        // Fixed credentials; the userName and pwd arguments are not used
        val option = MqttConnectOptions().apply {
            mqttVersion = MqttConnectOptions.MQTT_VERSION_3_1_1
            setUserName("YOUR_MQTT_USER")
            setPassword("YOUR_MQTT_PASSWORD".toCharArray())
            isCleanSession = true
        }

        try {
            // Closes any previous client before it is replaced.
            client?.close()
            client = null

            val host = ip.replace("/", "")
            // A new random client id is used on every connect, so the server sees a new client
            // each time.
            // The system property points runs and tests at a local broker instead of the robot.
            client = MqttAsyncClient(
                System.getProperty("taldabex.mqtt.lan", "tcp://$host:$serverPort"),
                UUID.randomUUID().toString(),
                MqttDefaultFilePersistence(path.absolutePath)
            ).apply {
                setCallback(this@MqttClientImpl)
            }

            client?.connect(option, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    mainHandler.post {
                        // State is set before onConnected, so the listener already sees
                        // isConnected as true.
                        state = MqttConnectionState.CONNECTED
                        listenerRef?.get()?.onConnected(this@MqttClientImpl)
                    }
                }

                override fun onFailure(asyncActionToken: IMqttToken?, e: Throwable?) {
                    mainHandler.post {
                        state = MqttConnectionState.DISCONNECTED
                        listenerRef?.get()?.onDisconnected(e is MqttSecurityException, this@MqttClientImpl)
                    }
                }
            })
        } catch (ex: Exception) {
            state = MqttConnectionState.DISCONNECTED
            listenerRef?.get()?.onDisconnected(false, this)
        }
    }

    /**
     * Disconnect the MQTT client
     */
    fun disconnect() {
        try {
            client?.disconnect()
        } catch (ex: Exception) {}
        try {
            client?.close()
        } catch (ex: Exception) {}

        // Resets even if the disconnect call throws, so connect can run again.
        client = null
        state = MqttConnectionState.DISCONNECTED
        timeoutTask?.cancel()
    }

    companion object {
        private fun notifyConnectionLost(receiver: MqttClientImpl, cause: Throwable?) {
            receiver.state = MqttConnectionState.DISCONNECTED
            receiver.listenerRef?.get()?.onDisconnected(cause is MqttSecurityException, receiver)
            // The current subscriber also learns of the loss, through onResult(false).
            receiver.subscriberRef?.get()?.onResult(false)
        }

        private fun notifyDeliveryComplete(token: IMqttDeliveryToken?, receiver: MqttClientImpl) {
            if (token != null) receiver.subscriberRef?.get()?.onDelivery(token)
        }

        private fun notifyMessage(topic: String?, message: MqttMessage?, receiver: MqttClientImpl) {
            // Null topics or messages are dropped. The topic is not passed on.
            if (topic != null && message != null) receiver.subscriberRef?.get()?.onMessage(message)
        }
    }
}
