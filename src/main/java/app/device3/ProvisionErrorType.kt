/*
 * Lists eight provisioning failure kinds as plain constants without extra data.
 */
package app.device3

enum class ProvisionErrorType {
    INVALID_DEVICE,
    UNABLE_TO_CONNECT_WIFI,
    INVALID_WIFI_AUTH_INFO,
    DEVICE_DATA_LOSS,
    INVALID_DEVICE_METADATA,
    API_REQUEST_FAILED,
    REQUIRE_RELOGIN,
    BIND_TIMEOUT
}
