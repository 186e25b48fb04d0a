package app.mqtt.model

/**
 * Do-not-disturb as shown: switched off, on but outside its time window, or on and inside it.
 */
enum class SilenceModeStatus {
	OFF,
	ON_BUT_OUT_OF_TIME,
	ON_AND_IN_TIME
}
