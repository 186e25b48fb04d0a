package app.command

/**
 * MqttClientImpl calls these on the main thread, except for failures raised inside connect itself.
 */
interface ConnectionListener {
    /**
     * Invoke on connected successfully
     *
     * @param client The connected [MqttClient]
     */
    fun onConnected(client: MqttClient)


    /**
     * Invoke on disconnected
     *
     * @param isConnectionLost Whether the disconnection due to unexpected connection lost
     */
    fun onDisconnected(isConnectionLost: Boolean, client: MqttClient)
}
