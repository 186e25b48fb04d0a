/*
 * The two causes an MqttConnectException can carry.
 */
package app.device3

enum class MqttFailureReason {
    UNABLE_TO_CONNECT_BROKER, INVALID_REFRESH_TOKEN
}
