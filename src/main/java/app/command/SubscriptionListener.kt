package app.command

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * MqttClientImpl holds only the latest confirmed subscriber, weakly. Only that one gets onMessage
 * and onDelivery, plus onResult(false) on connection loss.
 */
interface SubscriptionListener {
    /**
     * Notify the request completes
     *
     * @param success Whether the subscribe/publish is processed successfully or not.
     */
    fun onResult(success: Boolean)

    /**
     * Notify a new message is received on a subscribed topic
     *
     * @param message The received message.
     */
    fun onMessage(message: MqttMessage)

    /**
     * Notify delivery for a message has been completed, and all
     * acknowledgements have been received
     */
    fun onDelivery(token: IMqttDeliveryToken)
}
