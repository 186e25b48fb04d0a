/*
 * Holds aggregate sweep totals. Every field is nullable, so an absent or null key leaves that
 * total null.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SweepTotalMoshi (
    @Json(name = "total_area_squre")
    val totalArea: Double?,
    @Json(name = "total_duration")
    val totalDuration: Long?,
    @Json(name = "sweep_count")
    val sweepCount: Long?
)
