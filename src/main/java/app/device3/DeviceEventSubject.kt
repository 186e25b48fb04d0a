/*
 * Immutable value that ties a message to the id and name of the device it concerns.
 */
package app.device3

data class DeviceEventSubject(
    val deviceId: String,
    val deviceName: String,
    val msg: String
)
