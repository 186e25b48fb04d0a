package app.command

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken

/**
 * Publish reports failure by returning null, while subscribe reports its outcome only through the
 * listener's onResult. In MqttClientImpl only the most recently confirmed subscriber receives
 * messages, whatever their topic.
 */
interface MqttClient {
    /**
     * Publish a message on a topic
     *
     * @param topic     the name of the topic to publish to
     * @param payload   the message text to publish
     * @param qos       the quality of service requested
     * @param retained  whether or not this message needs to be retained by the server
     * @param delegate  not used by the publish operation
     * @return the delivery token, or null if the message could not be published
     */
    fun publish(
        topic: String,
        payload: String,
        qos: Int = 0,
        retained: Boolean = false,
        delegate: SubscriptionListener
    ): IMqttDeliveryToken?

    /**
     * Subscribe to a topic name
     *
     * @param topic     the name of the topic to subscribe to
     * @param qos       the maximum quality of service at which to subscribe
     * @param service   the callback object who wants to be notified on successful or failed operation
     */
    fun subscribe(topic: String, qos: Int = 0, service: SubscriptionListener)

    /**
     * Request the server to unsubscribe the client from a topic
     *
     * @param topic the name of the topic to unsubscribe from
     */
    fun unsubscribe(topic: String)
}
