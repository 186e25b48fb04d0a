/*
 * Classifies a notification as a metric, alert or event; parse accepts only the exact uppercase
 * raw string and returns null for anything else, such as "alert".
 */
package com.dorrinia.android.common_models.enums

import androidx.annotation.Keep

@Keep
enum class NotificationSystemEventType(val rawValue: String) {
	METRIC("METRIC"),
	ALERT("ALERT"),
	EVENT("EVENT");

	companion object {
		@JvmStatic
		fun parse(value: String): NotificationSystemEventType? {
			return fromRawValue(value = value)
		}

		private fun fromRawValue(value: String): NotificationSystemEventType? {
			return entries.firstOrNull { it.rawValue == value }
		}
	}
}
