/*
 * Three device types, each with a private label equal to its name.
 */
package app.device3

enum class DeviceType(private val label: String) {
    VACUUM("VACUUM"),
    SDP("SDP"),
    ZEUS("ZEUS");

    companion object
}
