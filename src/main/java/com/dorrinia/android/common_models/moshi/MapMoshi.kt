/*
 * Holds a map record that Moshi's generated adapter decodes from snake_case JSON keys, with area
 * lists that arrive as JSON strings. On each read, the two computed properties decode those
 * strings into MapRegionMoshi objects: forbidden regions get type "1" only when they have none,
 * and sweep regions always get "0".
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class MapMoshi(
	@Json(name = "map_id") val mapId: String,
	@Json(name = "kind") val mapKind: String,
	@Json(name = "type") val mapType: String,
	@Json(name = "size") val size: Long,
	@Json(name = "resource_key") val resourceKey: String,
	@Json(name = "checksum") val checksum: String,
	@Json(name = "realX") val realX: Float,
	@Json(name = "realY") val realY: Float,
	@Json(name = "resolutionX") val resolutionX: Float,
	@Json(name = "resolutionY") val resolutionY: Float,
	@Json(name = "dimensionX") val dimensionX: Int,
	@Json(name = "dimensionY") val dimensionY: Int,
	@Json(name = "v_walls") val virtualWalls: List<MapVirtualWallMoshi>? = null,
	@Json(name = "v_areas") val sweepAreas: List<String>?,
	@Json(name = "v_forbidden_areas") val forbiddenAreas: List<String>?,
	@Json(name = "pose") val pose: MapPoseMoshi?,
	@Json(name = "dock_pose") val dockPose: MapPoseMoshi?,
	@Json(name = "created") val created: String,
	@Json(name = "last_updated") val lastUpdated: String
) {
	// Parses the forbidden area JSON strings; regions without a type default to "1"
	val forbiddenRegions: List<MapRegionMoshi>?
		get() {
			// A missing list gives null, and an empty list gives an empty list.
			if(forbiddenAreas == null) {
				return null
			}
			// A new adapter is built on every get, so each read parses again and returns new
			// objects.
			val moshi = Moshi.Builder().build()
			val adapter = moshi.adapter(MapRegionMoshi::class.java)
			// Strings that decode to JSON null are dropped.
			val rList = forbiddenAreas.map { adapter.fromJson(it) }.mapNotNull { it }
			return rList.map {
				if(it.type == null) it.type = "1"
				it
			}
		}
	// Parses the sweep area JSON strings; every region gets type "0"
	val sweepRegions: List<MapRegionMoshi>?
		get() {
			if(sweepAreas == null) {
				return null
			}
			val moshi = Moshi.Builder().build()
			val adapter = moshi.adapter(MapRegionMoshi::class.java)
			val rList = sweepAreas.map { adapter.fromJson(it) }.mapNotNull { it }
			return rList.map {
				// This overwrites any parsed type, unlike the forbidden path.
				it.type = "0"
				it
			}
		}
}
