/*
 * Holds one invitation record, with each @Json annotation mapping a snake_case JSON key to a
 * Kotlin property.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi serializes this class through InvitationMoshiJsonAdapter rather than reflection;
 * deviceName is the only nullable property and the only one JSON may omit.
 */
@JsonClass(generateAdapter = true)
data class InvitationMoshi(
    @Json(name = "device_id")
    val deviceId: String,
    @Json(name = "device_name")
    val deviceName: String?,
    @Json(name = "device_model_id")
    val modelId: Int,
    @Json(name = "device_manufacturer_id")
    val manufacturerId: Int,
    @Json(name = "device_owner_id")
    val ownerId: String,
    @Json(name = "device_owner_name")
    val ownerNickname: String,
    @Json(name = "invitee_id")
    val inviteeId: String,
    @Json(name = "invitee_name")
    val inviteeNickname: String,
    @Json(name = "status")
    val invitationStatus: InvitationStatus,
    @Json(name = "created")
    val created: String,
    @Json(name = "last_updated")
    val lastUpdated: String
)
