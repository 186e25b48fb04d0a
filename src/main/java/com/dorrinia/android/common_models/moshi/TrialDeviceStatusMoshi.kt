/*
 * Defines the JSON shape of a trial device status: isTrial may be absent and then stays null,
 * while the other four fields are non-null and have no default.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrialDeviceStatusMoshi(
    @Json(name = "is_device_user") val isDeviceUser: Boolean,
    @Json(name = "is_trial") var isTrial: Boolean? = null,
    @Json(name = "is_expired") val isExpired: Boolean,
    @Json(name = "expiration") val expiration: String,
    @Json(name = "authorities") val authorities: List<String>
)
