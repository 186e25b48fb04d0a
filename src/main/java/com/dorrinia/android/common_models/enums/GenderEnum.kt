/*
 * Maps a gender string to one of three constants, ignoring case under the root locale; null or any
 * unmatched text, including an empty string, becomes UNKNOWN.
 */
package com.dorrinia.android.common_models.enums

import androidx.annotation.Keep
import java.util.Locale

@Keep
enum class GenderEnum(val rawValue: String) {
	MALE("MALE"),
	FEMALE("FEMALE"),
	UNKNOWN("UNKNOWN");

	companion object {
		@JvmStatic
		fun parse(value: String?): GenderEnum {
			return fromRawValue(value)
		}

		fun fromRawValue(value: String?): GenderEnum {
			return when (value?.uppercase(Locale.ROOT)) {
				MALE.rawValue -> MALE
				FEMALE.rawValue -> FEMALE
				else -> UNKNOWN
			}
		}
	}
}
