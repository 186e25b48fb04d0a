/*
 * Wraps the optional path_points key as a nullable list of float lists, which is null when the key
 * is absent.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskRoboTrackMoshi(
    @Json(name = "path_points")
    val tracks: List<List<Float>>? = null
)
