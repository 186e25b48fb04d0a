/*
 * Holds one user linked to a device as read from JSON. user_id, account and owner are required,
 * while display_name (stored as nickname), email, phone and icon default to null when missing.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceUserMoshi(
    @Json(name = "user_id")
    val userId: String,
    @Json(name = "account")
    val account: String,
    @Json(name = "display_name")
    val nickname: String? = null,
    @Json(name = "email")
    val email: String? = null,
    @Json(name = "phone")
    val phone: String? = null,
    @Json(name = "icon")
    val icon: String? = null,
    @Json(name = "owner")
    val owner: Boolean,
)
