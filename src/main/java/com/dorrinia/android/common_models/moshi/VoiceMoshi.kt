/*
 * Describes one voice record as it appears in JSON, mapping snake_case keys onto camelCase
 * properties. Only description and properties are nullable. Every other property is non-null and
 * has no default, so a generated adapter must find each of them in the JSON.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true makes Moshi use a class named VoiceMoshiJsonAdapter in this package
 * instead of reflection.
 */
@JsonClass(generateAdapter = true)
data class VoiceMoshi(
    @param:Json(name = "voice_id") val voiceId: String,
    @param:Json(name = "voice_name") val voiceName: String,
    @param:Json(name = "description") val description: String?,
    @param:Json(name = "checksum") val checksum: String,
    @param:Json(name = "size") val size: Int,
    @param:Json(name = "gender") val gender: String,
    @param:Json(name = "language") val language: String,
    @param:Json(name = "model_id") val modelId: Int,
    @param:Json(name = "model_name") val modelName: String,
    @param:Json(name = "manufacturer_id") val manufacturerId: Int,
    @param:Json(name = "manufacturer_name") val manufacturerName: String,
    @param:Json(name = "version") val version: Int,
    @param:Json(name = "properties") val properties: DeviceVoicePropertiesMoshi?,
    @param:Json(name = "created") val created: String,
    @param:Json(name = "last_updated") val lastUpdated: String,
)
