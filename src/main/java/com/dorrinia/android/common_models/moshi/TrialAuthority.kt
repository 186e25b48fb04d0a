package com.dorrinia.android.common_models.moshi

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.util.Locale

/**
 * Trial authority that corresponds to different permissions that a trial user is allowed to obtain.
 * @property rawValue raw string value of this attribute.
 */
@Keep
enum class TrialAuthority(val rawValue: String) {
    // The trial user is only allowed to view the device.
    @Json(name = "VIEW")
    VIEW("VIEW"),
    // The trial user is able to operate the device.
    @Json(name = "OPERATE")
    OPERATE("OPERATE");

    companion object {
        /**
         * Get the corresponding [TrialAuthority] from a raw value string.
         */
        fun fromValue(value: String): TrialAuthority {
            // Matching is case-insensitive, and any value other than "OPERATE", including empty or
            // unknown strings, maps to VIEW. Locale.ROOT keeps the uppercasing the same under
            // every default locale.
            return when (value.uppercase(Locale.ROOT)) {
                OPERATE.rawValue -> OPERATE
                else -> VIEW
            }
        }

        /**
         * Same function of [fromValue] but named "parse"
         */
        @JvmStatic
        fun parse(value: String): TrialAuthority {
            return fromValue(value)
        }
    }
}
