package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Device trial config data.
 *
 * @property authorities List of authorities that the trial user is allowed to obtain.
 * @property maxTrialUsers Max allowed trial users for the device.
 * @property startMinuteOfDay Minute of day at which the trial period starts.
 * @property endMinuteOfDay Minute of day at which the trial period ends.
 * @property expirationInMinutes Number of minutes until trial expiration.
 */
@JsonClass(generateAdapter = true)
data class TrialDeviceConfigMoshi(
    @Json(name = "authorities")
    var authorities: List<TrialAuthority>? = null,
    @Json(name = "max_trial_users")
    var maxTrialUsers: Int? = null,
    @Json(name = "start_minute_of_day")
    var startMinuteOfDay: Int? = null,
    @Json(name = "end_minute_of_day")
    var endMinuteOfDay: Int? = null,
    @Json(name = "expiration_in_minutes")
    var expirationInMinutes: Int? = null,
)
