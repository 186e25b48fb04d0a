/*
 * Converts between JSON objects and TaskMoshi values, mapping snake_case keys such as task_id and
 * last_updated to the Kotlin properties. fromJson reads the object once, matching each key by its
 * position in options and storing the value in a local. It then builds TaskMoshi after the object
 * closes, so missing keys can be reported. toJson writes the same nine keys in a fixed order,
 * using child adapters fetched from Moshi once at construction.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TaskMoshiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TaskMoshi>() {
  /**
   * selectName returns the position of the matched key in this list, so the when branches in
   * fromJson must stay in the same order as these names.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("task_id",
      "task",
      "status",
      "type",
      "result",
      "started_time",
      "finished_time",
      "created",
      "last_updated")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "taskId")

  private val statusAdapter: JsonAdapter<DeviceTaskStatus> =
      moshi.adapter(DeviceTaskStatus::class.java, emptySet(), "status")

  /**
   * Kept apart from stringAdapter because result is the one string allowed to be null; its branch
   * and the constructor call accept null instead of throwing.
   */
  private val resultAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "result")

  override fun fromJson(reader: JsonReader): TaskMoshi {
    var taskId: String? = null
    var task: String? = null
    var status: DeviceTaskStatus? = null
    var type: String? = null
    var result: String? = null
    var startedTime: String? = null
    var finishedTime: String? = null
    var created: String? = null
    var lastUpdated: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value wins, since each branch simply assigns its local.
      when (reader.selectName(options)) {
        // A JSON null for a required string decodes to null here, which becomes an exception
        // naming both the property and its JSON key.
        0 -> taskId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taskId",
            "task_id", reader)
        1 -> task = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("task", "task",
            reader)
        2 -> status = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        3 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        4 -> result = resultAdapter.fromJson(reader)
        5 -> startedTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startedTime",
            "started_time", reader)
        6 -> finishedTime = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("finishedTime", "finished_time", reader)
        7 -> created = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created",
            "created", reader)
        8 -> lastUpdated = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("lastUpdated", "last_updated", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required keys that never appeared are reported only here, after the whole object is read; an
    // absent result key just leaves result null.
    return TaskMoshi(
        taskId = taskId ?: throw Util.missingProperty("taskId", "task_id", reader),
        task = task ?: throw Util.missingProperty("task", "task", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        result = result,
        startedTime = startedTime ?: throw Util.missingProperty("startedTime", "started_time",
            reader),
        finishedTime = finishedTime ?: throw Util.missingProperty("finishedTime", "finished_time",
            reader),
        created = created ?: throw Util.missingProperty("created", "created", reader),
        lastUpdated = lastUpdated ?: throw Util.missingProperty("lastUpdated", "last_updated",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TaskMoshi?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("task_id")
    stringAdapter.toJson(writer, value_.taskId)
    writer.name("task")
    stringAdapter.toJson(writer, value_.task)
    writer.name("status")
    statusAdapter.toJson(writer, value_.status)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("result")
    // When result is null its name is still written, and whether it survives in the output depends
    // on the writer's serializeNulls setting.
    resultAdapter.toJson(writer, value_.result)
    writer.name("started_time")
    stringAdapter.toJson(writer, value_.startedTime)
    writer.name("finished_time")
    stringAdapter.toJson(writer, value_.finishedTime)
    writer.name("created")
    stringAdapter.toJson(writer, value_.created)
    writer.name("last_updated")
    stringAdapter.toJson(writer, value_.lastUpdated)
    writer.endObject()
  }

  override fun toString(): String {
    // 31 is the exact length: 21 characters for "GeneratedJsonAdapter(", 9 for "TaskMoshi" and 1
    // for ")".
    return buildString(31) {
        append("GeneratedJsonAdapter(").append("TaskMoshi").append(')') }
  }
}
