/*
 * Wraps an optional list of ScheduleRegionData read from the rooms key, defaulting to null.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SmartSweepInfo(@Json(name = "rooms") var rooms: List<ScheduleRegionData> ?= null)
