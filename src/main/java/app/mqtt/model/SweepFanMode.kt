package app.mqtt.model

/**
 * The fan level under the name most callers import; the same enum as [FanMode].
 */
typealias SweepFanMode = FanMode
