/*
 * Parses the do-not-disturb report and, on each read of status, compares its HH:MM window with the
 * current UTC time of day.
 */
package app.mqtt.model

import org.json.JSONObject
import java.util.Calendar
import java.util.TimeZone

/**
 * Do-not-disturb report (27), `{"enable":b,"s":"HH:MM","e":"HH:MM"}` as command 63 sends it.
 * start and end are UTC times of day; the window may pass midnight.
 */
data class SilenceModeMqttModel(

	val enabled: Boolean,

	val start: String,

	val end: String

) : MqttModel(ModelType.SILENCE_MODE) {

	val isEnabled: Boolean get() = enabled

	val status: SilenceModeStatus
		get() {
			if (!enabled) return SilenceModeStatus.OFF
			val from = minutesOf(start) ?: return SilenceModeStatus.ON_BUT_OUT_OF_TIME
			val to = minutesOf(end) ?: return SilenceModeStatus.ON_BUT_OUT_OF_TIME
			val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
			val now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
			// Times are minutes since midnight; with s "22:00" (1320) and e "07:00" (420), from >
			// to, so 23:30 (1410) counts as inside; equal start and end give an empty window,
			// always out of time.
			val inTime = if (from <= to) now in from until to else now >= from || now < to
			return if (inTime) SilenceModeStatus.ON_AND_IN_TIME else SilenceModeStatus.ON_BUT_OUT_OF_TIME
		}

	companion object factory {

		/**
		 * "7:05" yields 425; fewer than two parts or a non-number yields null, which status treats
		 * as out of time.
		 */
		private fun minutesOf(time: String): Int? {
			val parts = time.split(":")
			if (parts.size < 2) return null
			val hours = parts[0].trim().toIntOrNull() ?: return null
			val minutes = parts[1].trim().toIntOrNull() ?: return null
			return hours * 60 + minutes
		}

		/**
		 * Returns null when a key is missing.
		 */
		fun parse(json: JSONObject): SilenceModeMqttModel? = try {
			SilenceModeMqttModel(json.getBoolean("enable"), json.getString("s"), json.getString("e"))
		} catch (e: Exception) {
			null
		}

	}

}
