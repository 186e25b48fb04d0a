/*
 * Holds a decoded task result: a required explorer map plus nullable robotrack, dock pose, swept
 * regions, tracks and smart sweep data. exploreMapData is transient and kept out of JSON, so
 * decoded values hold null there.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.jvm.Transient

@JsonClass(generateAdapter = true)
data class TaskResultMoshi(
    @Json(name = "explorer_map")
    val exploreMap: MapMoshi,
    @Json(name = "robotrack")
    val robotrack: TaskRoboTrackMoshi? = null,
    @Json(name = "dock_pose")
    val dockPose: MapPoseMoshi?,

    @Json(name = "sweep_regions")
    val sweptRegions: List<MapRegionMoshi>?,

    @Json(name = "tracks")
    val trackSweep: List<MapPointFMoshi>?,

    @Json(name = "smart_sweep")
    val smartSweeps: SmartSweepMoshi?,

    @Transient
    val exploreMapData: ByteArray? = null,
)
