/*
 * Reads and writes TaskRoboTrackMoshi as a JSON object with one optional key, path_points, and
 * skips any other keys. An empty object or a JSON null for path_points yields tracks = null.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TaskRoboTrackMoshiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TaskRoboTrackMoshi>() {
  private val options: JsonReader.Options = JsonReader.Options.of("path_points")

  /**
   * Float::class.javaObjectType requests boxed java.lang.Float to match the list elements; for
   * example, [[1.0,2.5],[3.0,4.0]] decodes to two inner lists of two floats each.
   */
  private val tracksAdapter: JsonAdapter<List<List<Float>>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java, Float::class.javaObjectType)),
          emptySet(), "tracks")

  override fun fromJson(reader: JsonReader): TaskRoboTrackMoshi {
    var tracks: List<List<Float>>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> tracks = tracksAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TaskRoboTrackMoshi(
        tracks = tracks
    )
  }

  override fun toJson(writer: JsonWriter, value_: TaskRoboTrackMoshi?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("path_points")
    tracksAdapter.toJson(writer, value_.tracks)
    writer.endObject()
  }

  override fun toString(): String {
    // 40 is the exact length: 21 for "GeneratedJsonAdapter(", 18 for "TaskRoboTrackMoshi" and 1
    // for ")".
    return buildString(40) {
        append("GeneratedJsonAdapter(").append("TaskRoboTrackMoshi").append(')') }
  }
}
