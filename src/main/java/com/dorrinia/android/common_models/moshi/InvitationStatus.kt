/*
 * Maps invitation status strings to enum constants: Moshi uses the uppercase @Json names, while
 * fromValue and parse match the lowercase rawValue.
 */
package com.dorrinia.android.common_models.moshi

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
enum class InvitationStatus(val rawValue: String) {
	@Json(name = "INVITED") INVITED("invited"),
	@Json(name = "REJECTED") REJECTED("rejected"),
	@Json(name = "DISMISSED") DISMISSED("dismissed"),
	@Json(name = "ACCEPTED") ACCEPTED("accepted");

	companion object {
		fun fromValue(value: String): InvitationStatus {
			// Input is lowercased first, so "Rejected" gives REJECTED; any unrecognised string,
			// including an empty one, falls back to INVITED.
			return when(value.lowercase()) {
				INVITED.rawValue -> INVITED
				REJECTED.rawValue -> REJECTED
				DISMISSED.rawValue -> DISMISSED
				ACCEPTED.rawValue -> ACCEPTED
				else -> INVITED
			}
		}
		@JvmStatic
		fun parse(string: String): InvitationStatus {
			return fromValue(string)
		}
	}

}
