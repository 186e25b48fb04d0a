package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A point of a map region, virtual wall or track, in map coordinates. Both keys are required.
 */
@JsonClass(generateAdapter = true)
data class MapPointFMoshi(
    @Json(name = "x")
    val x: Float,
    @Json(name = "y")
    val y: Float,
)
