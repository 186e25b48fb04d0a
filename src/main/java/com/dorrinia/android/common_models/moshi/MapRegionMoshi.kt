/*
 * Holds one map region read from JSON, with every field optional and a region kind derived from
 * type.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapRegionMoshi(
    @Json(name = "label")
    val name: String?,
    @Json(name = "points")
    val points: List<MapPointFMoshi>?,
    @Json(name = "number")
    val count: Int?,
    @Json(name = "type")
    var type: String?,
    @Json(name = "rad")
    val rad: Float?,
    @Json(name = "id")
    val identity: Int?,
) {
    val regionType: MapRegionType?
        get() {
            // This is recomputed on each read because type is mutable: "1" gives FORBIDDEN, "2"
            // gives MOP_FORBIDDEN, null gives null, and any other string, "0" included, gives
            // SWEEP.
            return when (type) {
                null -> null
                "1" -> MapRegionType.FORBIDDEN
                "2" -> MapRegionType.MOP_FORBIDDEN
                else -> MapRegionType.SWEEP
            }
        }
}
