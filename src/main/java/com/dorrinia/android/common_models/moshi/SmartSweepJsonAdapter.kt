/*
 * Converts SmartSweep to and from a JSON object with id and number keys. fromJson accepts keys in
 * any order and skips unknown ones. It throws when either key is absent or holds null, so no mask
 * or default constructor is needed.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SmartSweepJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SmartSweep>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "number")

  private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val numberAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "number")

  override fun fromJson(reader: JsonReader): SmartSweep {
    reader.beginObject()
    var id: String? = null
    var number: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value; an explicit null fails at once rather than
        // at the end.
        0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> number = numberAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number",
            "number", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absence can only be known after the whole object is read, so the missing-key checks wait
    // until here.
    return SmartSweep(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        number = number ?: throw Util.missingProperty("number", "number", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SmartSweep?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value.id)
    writer.name("number")
    numberAdapter.toJson(writer, value.number)
    writer.endObject()
  }

  /**
   * Capacity 32 is the exact length of GeneratedJsonAdapter(SmartSweep).
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SmartSweep").append(')') }
}
