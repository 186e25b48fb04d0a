/*
 * Wraps an optional schedule region that starts as null and can be reassigned.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScheduleInfo(
  @Json(name = "region")
  var region: ScheduleRegionInfo? = null
)
