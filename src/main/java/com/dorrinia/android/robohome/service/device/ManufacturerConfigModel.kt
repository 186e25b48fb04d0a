/*
 * Moshi-generated model of one manufacturer and its device models. Because it is a data class
 * holding an Array, equality compares models by array identity.
 */
package com.dorrinia.android.robohome.service.device

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ManufacturerConfigModel(
    @Json(name = "manufacturer_id")
    val manufacturerId: Int,
    @Json(name = "manufacturer")
    val manufacturerName: String,
    @Json(name = "models")
    val models: Array<DeviceConfigModel>,
)
