/*
 * Maps one JSON object of named string settings onto an immutable Kotlin value through Moshi, each
 * property bound to its snake_case key by its @Json annotation. Reading and writing go through the
 * adapter Moshi generates for this class, so the JSON keys, not the Kotlin property names, fix the
 * wire format.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VersionConfigMoshi (
    @Json(name = "taldabex_minium_firmware") val taldabexMiniumFirmware: String,
    @Json(name = "ble_set_time_version") val bleSetTimeVersion: String,
    @Json(name = "drawing_sweep_version") val drawingSweepVersion: String,
    @Json(name = "device_voice_version") val deviceVoiceVersion: String,
    @Json(name = "clear_map_version") val clearMapVersion: String,
    @Json(name = "sweep_direction_version") val sweepDirectionVersion: String,
    @Json(name = "load_map_version") val loadMapVersion: String,
    @Json(name = "firmware_success_version") val firmwareSuccessVersion: String,
    @Json(name = "region_schedule_version") val regionScheduleVersion: String,
    @Json(name = "smart_sweep_schedule_version") val smartSweepRegionVersion: String,
    @Json(name = "adaptive_floor_detection") val adaptiveFloorDetection: String,
    @Json(name = "device_voice_volume_and_sweep_partition") val deviceVoiceVolumeAndSweepPartition: String,
    @Json(name = "ble_read_wifi_list_version") val bleReadWifiListVersion: String,
    @Json(name = "smart_partition_version") val smartPartitionVersion: String,
    @Json(name = "mop_forbidden_version") val mopForbiddenVersion: String,
    @Json(name = "mop_water_control_version") val mopWaterControlVersion: String,
    @Json(name = "smart_area_property_version") val smartAreaPropertyVersion: String,
    @Json(name = "google_home_support") val googleHomeSupportVersion: String,
    @Json(name = "ble_set_country") val bleSetCountryVersion: String,
    @Json(name = "endpoint_setting") val endpointSettingVersion: String,
    @Json(name = "time_zone_setting") val timezoneSettingVersion: String,
    @Json(name = "auto_explore_eu") val autoExploreVersionEU: String,
    @Json(name = "edge_sweep_eu") val edgeSweepVersionEU: String,
    @Json(name = "auto_explore_cn") val autoExploreVersionCN: String,
    @Json(name = "edge_sweep_cn") val edgeSweepVersionCN: String
)
