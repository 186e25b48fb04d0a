/*
 * Wraps an optional list of region entries read from the JSON key "regions".
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScheduleRegionInfo(
    @Json(name = "regions")
    var data: List<ScheduleRegionData>? = null
)
