/*
 * Row kinds the device adapter maps to its view-type constants.
 */
package app.device2

enum class DeviceEntryType {
    ADD_NEW_DEVICE,
    NORMAL,
    NO_DEVICE
}
