/*
 * Wraps whether the DC connection is present as a DC_IS_CONNECTED model; equality follows the flag
 * alone, and the hash is 1 when connected and 0 otherwise.
 */
package app.mqtt.model

class DcIsConnectedMqttModel(private val connected: Boolean) : MqttModel(ModelType.DC_IS_CONNECTED) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DcIsConnectedMqttModel) return false
        return if (connected != other.connected) false else true
    }

    override fun hashCode() = if (connected) 1 else 0

    override fun toString(): String {
        return "DCIsConnectedMqttModel(isConnected=$connected)"
    }
}
