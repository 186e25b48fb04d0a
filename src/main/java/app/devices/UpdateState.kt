/*
 * Stages that FirmwareUpdater steps its update state machine through.
 */
package app.devices

enum class UpdateState {
    IDLE,
    PREPARING,
    READY,
    UPDATING,
    PAUSED
}
