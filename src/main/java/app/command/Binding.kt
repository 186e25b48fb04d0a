package app.command

import app.mqtt.model.MqttModel

/**
 * A single bind call covers both directions; the Boolean picks bind or unbind.
 */
interface Binding {
    /**
     * Bind with the [model]
     */
    fun attach(model: MqttModel)

    /**
     * Bind/Unbind
     *
     * @param bind      Indicate the action is bind or unbind
     * @param listener  The callback interface for MQTT subscription
     */
    fun bind(bind: Boolean, listener: SubscriptionListener)
}
