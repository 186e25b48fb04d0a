/*
 * Two-constant enum with no fields or behavior beyond enum defaults.
 */
package app.device3

enum class DeviceGeneration {
    LEGACY,

    FRANKFURT
}
