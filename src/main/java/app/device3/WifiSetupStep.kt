/*
 * Steps of a Wi-Fi setup flow, from NONE onward, visible only inside this module.
 */
package app.device3

internal enum class WifiSetupStep {
    NONE,
    FETCHING_BASIC_DATA,
    WAITING_SET_WIFI,
    WRITING_WIFI_AUTH_INFO,
    WAITING_CONNECT_RESULT
}
