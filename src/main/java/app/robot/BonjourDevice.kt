/*
 * Holds a device's UUID together with the IP address and port it is reached at.
 */
package app.robot

import java.util.UUID

data class BonjourDevice(val deviceId: UUID, val ip: String, val port: Int)
