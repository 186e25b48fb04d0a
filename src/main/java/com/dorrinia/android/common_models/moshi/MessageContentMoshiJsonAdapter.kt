/*
 * Converts MessageContentMoshi to and from JSON with Moshi's streaming reader and writer. fromJson
 * matches each key against options, whose indexes line up with the when branches. It collects
 * values into nullable locals and builds the object only after the whole JSON object is read.
 * toJson writes the same seven keys in a fixed order, and deviceContent and broadcastContent are
 * never read or written.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "LocalVariableName")
internal class MessageContentMoshiJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MessageContentMoshi>() {
  /**
   * The index order here defines the numbers 0 to 6 in fromJson's when; reordering one without the
   * other routes values into the wrong property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "short_desc",
      "content", "created", "read", "language")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "msgId")

  /**
   * One String adapter serves title, short_desc, content and created.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "read")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "language")

  /**
   * Capacity 41 is the exact length: 21 for the prefix, 19 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("MessageContentMoshi").append(')') }

  override fun fromJson(reader: JsonReader): MessageContentMoshi {
    var msgId: Long? = null
    var title: String? = null
    var shortDesc: String? = null
    var content: String? = null
    var created: String? = null
    var read: Boolean? = null
    var language: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        // An explicit JSON null for a required key throws here, while an absent key is caught
        // after the loop by missingProperty.
        0 -> msgId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msgId", "id",
            reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        2 -> shortDesc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shortDesc",
            "short_desc", reader)
        3 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
            "content", reader)
        4 -> created = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created",
            "created", reader)
        5 -> read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
            reader)
        // language may be null or absent, and both leave it null.
        6 -> language = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MessageContentMoshi(
        msgId = msgId ?: throw Util.missingProperty("msgId", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        shortDesc = shortDesc ?: throw Util.missingProperty("shortDesc", "short_desc", reader),
        content = content ?: throw Util.missingProperty("content", "content", reader),
        created = created ?: throw Util.missingProperty("created", "created", reader),
        read = read ?: throw Util.missingProperty("read", "read", reader),
        language = language
    )
  }

  override fun toJson(writer: JsonWriter, value_: MessageContentMoshi?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.msgId)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("short_desc")
    stringAdapter.toJson(writer, value_.shortDesc)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("created")
    stringAdapter.toJson(writer, value_.created)
    writer.name("read")
    booleanAdapter.toJson(writer, value_.read)
    writer.name("language")
    // A null language goes through the nullable adapter; whether the key then appears in the
    // output depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.language)
    writer.endObject()
  }
}
