package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @description : Stores a device model and its type.
 */
@JsonClass(generateAdapter = true)
data class DeviceModelTypeMoshi(
    @Json(name="model")
    val model: DeviceModelMoshi,
    @Json(name="type")
    val type: String
)
