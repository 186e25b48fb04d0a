/*
 * Converts a JSON object with one required "hash" string to and from FileHashMoshi. fromJson reads
 * that key and skips any others, then builds the model after the object closes. toJson writes the
 * single key back.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FileHashMoshiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FileHashMoshi>() {
  private val options: JsonReader.Options = JsonReader.Options.of("hash")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "hash")

  override fun fromJson(reader: JsonReader): FileHashMoshi {
    var hash: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for "hash" is rejected immediately, since the model's property is non-null.
        0 -> hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "hash",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Consuming the unknown value keeps the reader aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If "hash" never appeared, this throws a missing-property error instead of building the
    // model; for example, {} fails.
    return FileHashMoshi(
        hash = hash ?: throw Util.missingProperty("hash", "hash", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FileHashMoshi?) {
    // Null models are refused; nullSafe() must wrap this adapter to write them.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hash")
    stringAdapter.toJson(writer, value_.hash)
    writer.endObject()
  }

  override fun toString(): String {
    return (StringBuilder(35)
      .append("GeneratedJsonAdapter(")
      .append("FileHashMoshi")
      .append(')')
    .toString())
  }
}
