/*
 * Carries an MqttFailureReason; the message text is fixed for every reason.
 */
package app.device3

class MqttConnectException(val reason: MqttFailureReason) : Exception("Mqtt Connect Exception")
