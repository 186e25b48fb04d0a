/*
 * Converts between JSON objects and VersionConfigMoshi, a value made of 25 string properties,
 * using Moshi's streaming JsonReader and JsonWriter. The options table gives each snake_case JSON
 * key an index from 0 to 24. fromJson uses that index to choose which local variable to fill, and
 * it builds the object only after the whole JSON object has been consumed. It throws if any value
 * is JSON null or if any key is absent. toJson writes the same 25 keys in the same order, and
 * every value goes through one String adapter taken from the Moshi instance at construction. The
 * adapter keeps no state between calls.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

// Code written by Moshi's code generator.
class VersionConfigMoshiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VersionConfigMoshi>() {
  /**
   * The position of each name here is the index that selectName returns, so the when branches in
   * fromJson depend on this exact order. Inserting a key in the middle would shift every later
   * branch. For example, "clear_map_version" is the fifth entry, so it yields 4 and fills
   * clearMapVersion. Some keys and properties are not named alike: "smart_sweep_schedule_version"
   * at index 9 fills smartSweepRegionVersion, and "time_zone_setting" at index 20 fills
   * timezoneSettingVersion.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("taldabex_minium_firmware",
      "ble_set_time_version", "drawing_sweep_version", "device_voice_version",
      "clear_map_version", "sweep_direction_version", "load_map_version",
      "firmware_success_version", "region_schedule_version", "smart_sweep_schedule_version",
      "adaptive_floor_detection", "device_voice_volume_and_sweep_partition",
      "ble_read_wifi_list_version", "smart_partition_version", "mop_forbidden_version",
      "mop_water_control_version", "smart_area_property_version", "google_home_support",
      "ble_set_country", "endpoint_setting", "time_zone_setting", "auto_explore_eu",
      "edge_sweep_eu", "auto_explore_cn", "edge_sweep_cn")

  /**
   * All 25 properties have type String, so this one adapter is shared by every field and every
   * call. The field name passed here is the first property's name only, and it labels Moshi's
   * error if no adapter can be found for String; it plays no part in matching JSON keys.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "taldabexMiniumFirmware")

  /**
   * Reads one JSON object and requires all 25 keys with non-null string values. Key order does not
   * matter, and unknown keys are ignored. An empty object "{}" fails on the first missing
   * property, taldabexMiniumFirmware.
   */
  override fun fromJson(reader: JsonReader): VersionConfigMoshi {
    // Each local starts as null, which means "not seen yet". The branches below reject a JSON null
    // at once, so a null left after the loop can only mean that the key never appeared in the
    // object.
    var taldabexMiniumFirmware: String? = null
    var bleSetTimeVersion: String? = null
    var drawingSweepVersion: String? = null
    var deviceVoiceVersion: String? = null
    var clearMapVersion: String? = null
    var sweepDirectionVersion: String? = null
    var loadMapVersion: String? = null
    var firmwareSuccessVersion: String? = null
    var regionScheduleVersion: String? = null
    var smartSweepRegionVersion: String? = null
    var adaptiveFloorDetection: String? = null
    var deviceVoiceVolumeAndSweepPartition: String? = null
    var bleReadWifiListVersion: String? = null
    var smartPartitionVersion: String? = null
    var mopForbiddenVersion: String? = null
    var mopWaterControlVersion: String? = null
    var smartAreaPropertyVersion: String? = null
    var googleHomeSupportVersion: String? = null
    var bleSetCountryVersion: String? = null
    var endpointSettingVersion: String? = null
    var timezoneSettingVersion: String? = null
    var autoExploreVersionEU: String? = null
    var edgeSweepVersionEU: String? = null
    var autoExploreVersionCN: String? = null
    var edgeSweepVersionCN: String? = null
    // beginObject throws if the next token is not an object, such as an array or a bare string, so
    // input that is not an object fails before any field is read.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName matches the next name against options and consumes it on a match. When there is
      // no match it returns -1 and leaves the name unconsumed, which is why the -1 branch must
      // call skipName before it can skip the value.
      when (reader.selectName(options)) {
        // A JSON null for a known key throws here through unexpectedNull, naming both the Kotlin
        // property and the JSON key. If a key appears twice, the later assignment replaces the
        // earlier value.
        0 -> taldabexMiniumFirmware = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("taldabexMiniumFirmware", "taldabex_minium_firmware", reader)
        1 -> bleSetTimeVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("bleSetTimeVersion", "ble_set_time_version", reader)
        2 -> drawingSweepVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("drawingSweepVersion", "drawing_sweep_version", reader)
        3 -> deviceVoiceVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("deviceVoiceVersion", "device_voice_version", reader)
        4 -> clearMapVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("clearMapVersion", "clear_map_version", reader)
        5 -> sweepDirectionVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("sweepDirectionVersion", "sweep_direction_version", reader)
        6 -> loadMapVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("loadMapVersion", "load_map_version", reader)
        7 -> firmwareSuccessVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("firmwareSuccessVersion", "firmware_success_version",
                reader)
        8 -> regionScheduleVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("regionScheduleVersion", "region_schedule_version",
                reader)
        // Index 9 reads the key "smart_sweep_schedule_version" into smartSweepRegionVersion. The
        // missingProperty check and toJson use the same pairing, so a round trip keeps the value
        // under that key.
        9 -> smartSweepRegionVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("smartSweepRegionVersion", "smart_sweep_schedule_version",
                reader)
        10 -> adaptiveFloorDetection = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("adaptiveFloorDetection", "adaptive_floor_detection",
                reader)
        11 -> deviceVoiceVolumeAndSweepPartition = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("deviceVoiceVolumeAndSweepPartition",
                "device_voice_volume_and_sweep_partition", reader)
        12 -> bleReadWifiListVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("bleReadWifiListVersion", "ble_read_wifi_list_version",
                reader)
        13 -> smartPartitionVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("smartPartitionVersion",
                "smart_partition_version", reader)
        14 -> mopForbiddenVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("mopForbiddenVersion", "mop_forbidden_version", reader)
        15 -> mopWaterControlVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("mopWaterControlVersion", "mop_water_control_version",
                reader)
        16 -> smartAreaPropertyVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("smartAreaPropertyVersion", "smart_area_property_version",
                reader)
        // The JSON key "google_home_support" has no "_version" suffix while the property does. The
        // same holds for the keys at indices 18 to 20.
        17 -> googleHomeSupportVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("googleHomeSupportVersion", "google_home_support",
                reader)
        18 -> bleSetCountryVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("bleSetCountryVersion", "ble_set_country", reader)
        19 -> endpointSettingVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("endpointSettingVersion", "endpoint_setting", reader)
        20 -> timezoneSettingVersion = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("timezoneSettingVersion", "time_zone_setting", reader)
        21 -> autoExploreVersionEU = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("autoExploreVersionEU", "auto_explore_eu", reader)
        22 -> edgeSweepVersionEU = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("edgeSweepVersionEU", "edge_sweep_eu", reader)
        23 -> autoExploreVersionCN = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("autoExploreVersionCN", "auto_explore_cn", reader)
        24 -> edgeSweepVersionCN = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("edgeSweepVersionCN", "edge_sweep_cn", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including any nested object or array, so unknown
          // keys of any shape are tolerated and the reader stays positioned at the next name.
          reader.skipValue()
        }
      }
    }
    // The closing brace is consumed before any required-field check runs, so a missing field is
    // reported only after the entire object, skipped keys included, has been read.
    reader.endObject()
    // Named arguments are evaluated in the order written, so when several keys are absent the
    // exception names the first one in this list. For example, an object holding only
    // "taldabex_minium_firmware" fails on bleSetTimeVersion, and an object holding every key
    // except "edge_sweep_cn" fails only at the last argument.
    return VersionConfigMoshi(
        taldabexMiniumFirmware = taldabexMiniumFirmware ?:
            throw Util.missingProperty("taldabexMiniumFirmware", "taldabex_minium_firmware", reader),
        bleSetTimeVersion = bleSetTimeVersion ?:
            throw Util.missingProperty("bleSetTimeVersion", "ble_set_time_version", reader),
        drawingSweepVersion = drawingSweepVersion ?:
            throw Util.missingProperty("drawingSweepVersion", "drawing_sweep_version", reader),
        deviceVoiceVersion = deviceVoiceVersion ?:
            throw Util.missingProperty("deviceVoiceVersion", "device_voice_version", reader),
        clearMapVersion = clearMapVersion ?:
            throw Util.missingProperty("clearMapVersion", "clear_map_version", reader),
        sweepDirectionVersion = sweepDirectionVersion ?:
            throw Util.missingProperty("sweepDirectionVersion", "sweep_direction_version",
                reader),
        loadMapVersion = loadMapVersion ?:
            throw Util.missingProperty("loadMapVersion", "load_map_version", reader),
        firmwareSuccessVersion = firmwareSuccessVersion ?:
            throw Util.missingProperty("firmwareSuccessVersion", "firmware_success_version",
                reader),
        regionScheduleVersion = regionScheduleVersion ?:
            throw Util.missingProperty("regionScheduleVersion", "region_schedule_version",
                reader),
        smartSweepRegionVersion = smartSweepRegionVersion ?:
            throw Util.missingProperty("smartSweepRegionVersion",
                "smart_sweep_schedule_version", reader),
        adaptiveFloorDetection = adaptiveFloorDetection ?:
            throw Util.missingProperty("adaptiveFloorDetection", "adaptive_floor_detection",
                reader),
        deviceVoiceVolumeAndSweepPartition = deviceVoiceVolumeAndSweepPartition ?:
            throw Util.missingProperty("deviceVoiceVolumeAndSweepPartition",
                "device_voice_volume_and_sweep_partition", reader),
        bleReadWifiListVersion = bleReadWifiListVersion ?:
            throw Util.missingProperty("bleReadWifiListVersion", "ble_read_wifi_list_version",
                reader),
        smartPartitionVersion = smartPartitionVersion ?:
            throw Util.missingProperty("smartPartitionVersion", "smart_partition_version",
                reader),
        mopForbiddenVersion = mopForbiddenVersion ?:
            throw Util.missingProperty("mopForbiddenVersion", "mop_forbidden_version", reader),
        mopWaterControlVersion = mopWaterControlVersion ?:
            throw Util.missingProperty("mopWaterControlVersion", "mop_water_control_version",
                reader),
        smartAreaPropertyVersion = smartAreaPropertyVersion ?:
            throw Util.missingProperty("smartAreaPropertyVersion", "smart_area_property_version",
                reader),
        googleHomeSupportVersion = googleHomeSupportVersion ?:
            throw Util.missingProperty("googleHomeSupportVersion", "google_home_support", reader),
        bleSetCountryVersion = bleSetCountryVersion ?:
            throw Util.missingProperty("bleSetCountryVersion", "ble_set_country", reader),
        endpointSettingVersion = endpointSettingVersion ?:
            throw Util.missingProperty("endpointSettingVersion", "endpoint_setting", reader),
        timezoneSettingVersion = timezoneSettingVersion ?:
            throw Util.missingProperty("timezoneSettingVersion", "time_zone_setting", reader),
        autoExploreVersionEU = autoExploreVersionEU ?:
            throw Util.missingProperty("autoExploreVersionEU", "auto_explore_eu", reader),
        edgeSweepVersionEU = edgeSweepVersionEU ?:
            throw Util.missingProperty("edgeSweepVersionEU", "edge_sweep_eu", reader),
        autoExploreVersionCN = autoExploreVersionCN ?:
            throw Util.missingProperty("autoExploreVersionCN", "auto_explore_cn", reader),
        edgeSweepVersionCN = edgeSweepVersionCN ?:
            throw Util.missingProperty("edgeSweepVersionCN", "edge_sweep_cn", reader)
    )
  }

  /**
   * A null value is rejected rather than written as JSON null. The message points callers to
   * nullSafe(), which wraps this adapter so that null is written as JSON null without reaching
   * this method.
   */
  override fun toJson(writer: JsonWriter, value_: VersionConfigMoshi?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All 25 keys are always written, in the same order as options. Output from this method, read
    // back by fromJson, yields the same 25 strings, because each key here is paired with the same
    // property as in the read branches.
    writer.beginObject()
    writer.name("taldabex_minium_firmware")
    stringAdapter.toJson(writer, value_.taldabexMiniumFirmware)
    writer.name("ble_set_time_version")
    stringAdapter.toJson(writer, value_.bleSetTimeVersion)
    writer.name("drawing_sweep_version")
    stringAdapter.toJson(writer, value_.drawingSweepVersion)
    writer.name("device_voice_version")
    stringAdapter.toJson(writer, value_.deviceVoiceVersion)
    writer.name("clear_map_version")
    stringAdapter.toJson(writer, value_.clearMapVersion)
    writer.name("sweep_direction_version")
    stringAdapter.toJson(writer, value_.sweepDirectionVersion)
    writer.name("load_map_version")
    stringAdapter.toJson(writer, value_.loadMapVersion)
    writer.name("firmware_success_version")
    stringAdapter.toJson(writer, value_.firmwareSuccessVersion)
    writer.name("region_schedule_version")
    stringAdapter.toJson(writer, value_.regionScheduleVersion)
    // This pairs "smart_sweep_schedule_version" with smartSweepRegionVersion, matching index 9 in
    // fromJson. Changing one side alone would break round trips for this field.
    writer.name("smart_sweep_schedule_version")
    stringAdapter.toJson(writer, value_.smartSweepRegionVersion)
    writer.name("adaptive_floor_detection")
    stringAdapter.toJson(writer, value_.adaptiveFloorDetection)
    writer.name("device_voice_volume_and_sweep_partition")
    stringAdapter.toJson(writer, value_.deviceVoiceVolumeAndSweepPartition)
    writer.name("ble_read_wifi_list_version")
    stringAdapter.toJson(writer, value_.bleReadWifiListVersion)
    writer.name("smart_partition_version")
    stringAdapter.toJson(writer, value_.smartPartitionVersion)
    writer.name("mop_forbidden_version")
    stringAdapter.toJson(writer, value_.mopForbiddenVersion)
    writer.name("mop_water_control_version")
    stringAdapter.toJson(writer, value_.mopWaterControlVersion)
    writer.name("smart_area_property_version")
    stringAdapter.toJson(writer, value_.smartAreaPropertyVersion)
    writer.name("google_home_support")
    stringAdapter.toJson(writer, value_.googleHomeSupportVersion)
    writer.name("ble_set_country")
    stringAdapter.toJson(writer, value_.bleSetCountryVersion)
    writer.name("endpoint_setting")
    stringAdapter.toJson(writer, value_.endpointSettingVersion)
    writer.name("time_zone_setting")
    stringAdapter.toJson(writer, value_.timezoneSettingVersion)
    writer.name("auto_explore_eu")
    stringAdapter.toJson(writer, value_.autoExploreVersionEU)
    writer.name("edge_sweep_eu")
    stringAdapter.toJson(writer, value_.edgeSweepVersionEU)
    writer.name("auto_explore_cn")
    stringAdapter.toJson(writer, value_.autoExploreVersionCN)
    writer.name("edge_sweep_cn")
    stringAdapter.toJson(writer, value_.edgeSweepVersionCN)
    writer.endObject()
  }

  /**
   * The initial capacity of 40 is exactly the length of the result,
   * "GeneratedJsonAdapter(VersionConfigMoshi)": 21 characters for the prefix and its parenthesis,
   * 18 for the class name and 1 for the closing parenthesis. The builder therefore never grows.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("VersionConfigMoshi").append(')')
    }
}
