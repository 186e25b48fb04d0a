/*
 * Converts ScheduledTaskMoshi objects to and from a JSON object with nine snake_case keys, using
 * adapters taken from the given Moshi instance. fromJson reads keys in any order into locals. It
 * rejects nulls and absences for the five required fields and records in a bit mask which of the
 * four optional keys appeared. When all four appeared it calls the primary constructor; otherwise
 * it calls a cached, reflectively found constructor that takes the mask. toJson writes every field
 * back under the same keys.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScheduledTaskMoshiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ScheduledTaskMoshi>() {
  /**
   * Each key's position here is the number matched by the when in fromJson, so reordering keys
   * means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("scheduled_task_id", "task",
      "start_date", "enabled", "repeat", "max_duration_in_minutes", "last_updated", "version",
      "info")

  /**
   * Shared by the nullable fields taskId, lastUpdated and info, whose null results are stored as
   * is.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "taskId")

  /**
   * Used for task and startDate, where a null result is turned into an error.
   */
  private val taskAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "task")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "enabled")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "repeat")

  /**
   * Starts null and is filled by the first parse that needs the mask-taking constructor; volatile
   * so the stored reference is visible to other threads.
   */
  @Volatile
  private var cachedConstructor: Constructor<ScheduledTaskMoshi>? = null

  override fun fromJson(reader: JsonReader): ScheduledTaskMoshi {
    // Holds 0 only as a filler for an absent version, whose mask bit then stays set.
    var version = 0
    reader.beginObject()
    // All bits start set; bits 0x1 (taskId), 0x40 (lastUpdated), 0x80 (version) and 0x100 (info)
    // are cleared as each key is read, even when its value is null.
    var mask = -1
    var taskId: String? = null
    var task: String? = null
    var startDate: String? = null
    var enabled: Boolean? = null
    var repeat: Int? = null
    var maxDurationMinutes: Int? = null
    var lastUpdated: String? = null
    var info: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          taskId = stringAdapter.fromJson(reader)
          mask = mask and (1.inv())
        }
        1 -> task = taskAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("task", "task", reader)
        2 -> startDate = taskAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("startDate", "start_date", reader)
        3 -> enabled = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("enabled", "enabled", reader)
        4 -> repeat = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("repeat", "repeat", reader)
        5 -> maxDurationMinutes = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("maxDurationMinutes", "max_duration_in_minutes", reader)
        6 -> {
          lastUpdated = stringAdapter.fromJson(reader)
          mask = mask and (0x40.inv())
        }
        7 -> {
          version = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("version", "version", reader)
          mask = mask and (0x80.inv())
        }
        8 -> {
          info = stringAdapter.fromJson(reader)
          mask = mask and (0x100.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped too, so the next hasNext starts at the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe3e is -1 with bits 0x1, 0x40, 0x80 and 0x100 cleared, so this branch runs only when
    // all four optional keys were read; a body with just the five required keys leaves mask at -1
    // and takes the reflective path.
    if (mask == 0xfffffe3e.toInt()) {
      // Non-null value `task` was not provided.
      // Non-null value `startDate` was not provided.
      // Non-null value `enabled` was not provided.
      // Non-null value `repeat` was not provided.
      // Non-null value `maxDurationMinutes` was not provided.
      return ScheduledTaskMoshi(
        taskId = taskId,
        task = task ?: throw Util.missingProperty("task", "task", reader),
        startDate = startDate ?: throw Util.missingProperty("startDate", "start_date", reader),
        enabled = enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
        repeat = repeat ?: throw Util.missingProperty("repeat", "repeat", reader),
        maxDurationMinutes = maxDurationMinutes ?: throw Util.missingProperty("maxDurationMinutes",
            "max_duration_in_minutes", reader),
        lastUpdated = lastUpdated,
        version = version,
        info = info
      )
    } else {
      val localConstructor = cachedConstructor
      val constructor: Constructor<ScheduledTaskMoshi> = if (localConstructor == null) {
        @Suppress("UNCHECKED_CAST")
        Util.DEFAULT_CONSTRUCTOR_MARKER.let { c ->
          cachedConstructor = ScheduledTaskMoshi::class.java.getDeclaredConstructor(
              String::class.java,
              String::class.java,
              String::class.java,
              Boolean::class.javaPrimitiveType,
              Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType,
              String::class.java,
              Int::class.javaPrimitiveType,
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER)
          cachedConstructor!!
        }
      } else {
        localConstructor
      }
      // Required fields still throw when absent here; mask tells the constructor which arguments
      // were absent, and the marker slot is passed as null.
      return constructor.newInstance(
        taskId,
        task ?: throw Util.missingProperty("task", "task", reader),
        startDate ?: throw Util.missingProperty("startDate", "start_date", reader),
        enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
        repeat ?: throw Util.missingProperty("repeat", "repeat", reader),
        maxDurationMinutes ?: throw Util.missingProperty("maxDurationMinutes",
            "max_duration_in_minutes", reader),
        lastUpdated,
        version,
        info,
        mask,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ScheduledTaskMoshi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written on each call, in the same order as options.
    writer.beginObject()
    writer.name("scheduled_task_id")
    stringAdapter.toJson(writer, value.taskId)
    writer.name("task")
    taskAdapter.toJson(writer, value.task)
    writer.name("start_date")
    taskAdapter.toJson(writer, value.startDate)
    writer.name("enabled")
    booleanAdapter.toJson(writer, value.enabled)
    writer.name("repeat")
    intAdapter.toJson(writer, value.repeat)
    writer.name("max_duration_in_minutes")
    intAdapter.toJson(writer, value.maxDurationMinutes)
    writer.name("last_updated")
    stringAdapter.toJson(writer, value.lastUpdated)
    writer.name("version")
    intAdapter.toJson(writer, value.version)
    writer.name("info")
    stringAdapter.toJson(writer, value.info)
    writer.endObject()
  }

  /**
   * Capacity 40 is exactly the length of GeneratedJsonAdapter(ScheduledTaskMoshi).
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ScheduledTaskMoshi").append(')') }
}
