/*
 * Pairs a required MapMoshi read from dying_map with an optional list of SmartSweep entries from
 * smart_sweep_info.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SmartSweepMoshi(
        @Json(name = "dying_map")
        var dyingMapMoshi: MapMoshi,
        @Json(name = "smart_sweep_info")
        var smartSweepInfos: List<SmartSweep>? = null
)
