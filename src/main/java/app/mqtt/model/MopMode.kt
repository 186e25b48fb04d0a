package app.mqtt.model

/**
 * The mop level under the name its callers import; the same enum as [FanSpeed].
 */
typealias MopMode = FanSpeed
