package app.device.config

/**
 * The three sweep commands: start, pause and resume sweeping.
 */
enum class SweepCommand {
    SWEEP,
    PAUSE,
    RESUME
}
