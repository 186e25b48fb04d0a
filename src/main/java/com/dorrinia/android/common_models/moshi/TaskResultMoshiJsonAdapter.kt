/*
 * Converts between JSON objects and TaskResultMoshi values, where only explorer_map is required
 * and the other five keys may be absent or null. fromJson reads keys in any order into locals,
 * skips unknown ones and builds the result once the object closes. toJson writes all six keys in a
 * fixed order. Each nested type gets its own adapter from Moshi once, at construction.
 * exploreMapData is neither read nor written, so it keeps its default of null.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TaskResultMoshiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TaskResultMoshi>() {
  /**
   * selectName returns positions in this list, and the when branches in fromJson rely on them, so
   * the list and the branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("explorer_map",
      "robotrack",
      "dock_pose",
      "sweep_regions",
      "tracks",
      "smart_sweep")

  private val exploreMapAdapter: JsonAdapter<MapMoshi> =
      moshi.adapter(MapMoshi::class.java, emptySet(), "exploreMap")

  private val robotrackAdapter: JsonAdapter<TaskRoboTrackMoshi> =
      moshi.adapter(TaskRoboTrackMoshi::class.java, emptySet(), "robotrack")

  private val dockPoseAdapter: JsonAdapter<MapPoseMoshi> =
      moshi.adapter(MapPoseMoshi::class.java, emptySet(), "dockPose")

  /**
   * Types.newParameterizedType keeps the MapRegionMoshi element type, so Moshi can pick the right
   * element adapter instead of treating the list as raw.
   */
  private val sweptRegionsAdapter: JsonAdapter<List<MapRegionMoshi>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MapRegionMoshi::class.java),
          emptySet(), "sweptRegions")

  private val trackSweepAdapter: JsonAdapter<List<MapPointFMoshi>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MapPointFMoshi::class.java),
          emptySet(), "trackSweep")

  private val smartSweepsAdapter: JsonAdapter<SmartSweepMoshi> =
      moshi.adapter(SmartSweepMoshi::class.java, emptySet(), "smartSweeps")

  override fun fromJson(reader: JsonReader): TaskResultMoshi {
    var exploreMap: MapMoshi? = null
    var robotrack: TaskRoboTrackMoshi? = null
    var dockPose: MapPoseMoshi? = null
    var sweptRegions: List<MapRegionMoshi>? = null
    var trackSweep: List<MapPointFMoshi>? = null
    var smartSweeps: SmartSweepMoshi? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Unlike the other keys, an explicit null for explorer_map throws instead of being stored.
        0 -> exploreMap = exploreMapAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("exploreMap", "explorer_map", reader)
        // Nulls pass through for this and the following optional keys, and a repeated key
        // overwrites the earlier value.
        1 -> robotrack = robotrackAdapter.fromJson(reader)
        2 -> dockPose = dockPoseAdapter.fromJson(reader)
        3 -> sweptRegions = sweptRegionsAdapter.fromJson(reader)
        4 -> trackSweep = trackSweepAdapter.fromJson(reader)
        5 -> smartSweeps = smartSweepsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing explorer_map is reported here, after the whole object is read; exploreMapData is
    // not passed, so it takes its default.
    return TaskResultMoshi(
        exploreMap = exploreMap ?: throw Util.missingProperty("exploreMap", "explorer_map", reader),
        robotrack = robotrack,
        dockPose = dockPose,
        sweptRegions = sweptRegions,
        trackSweep = trackSweep,
        smartSweeps = smartSweeps
    )
  }

  override fun toJson(writer: JsonWriter, value_: TaskResultMoshi?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("explorer_map")
    exploreMapAdapter.toJson(writer, value_.exploreMap)
    // A null optional value still has its name written; whether it appears in the output depends
    // on the writer's serializeNulls setting.
    writer.name("robotrack")
    robotrackAdapter.toJson(writer, value_.robotrack)
    writer.name("dock_pose")
    dockPoseAdapter.toJson(writer, value_.dockPose)
    writer.name("sweep_regions")
    sweptRegionsAdapter.toJson(writer, value_.sweptRegions)
    writer.name("tracks")
    trackSweepAdapter.toJson(writer, value_.trackSweep)
    writer.name("smart_sweep")
    smartSweepsAdapter.toJson(writer, value_.smartSweeps)
    writer.endObject()
  }

  override fun toString(): String {
    // 37 is the exact length: 21 for "GeneratedJsonAdapter(", 15 for "TaskResultMoshi" and 1 for
    // ")".
    return buildString(37) {
        append("GeneratedJsonAdapter(").append("TaskResultMoshi").append(')') }
  }
}
