/*
 * Converts SupplyStatMoshi to and from a JSON object with the single key "stats". Each list
 * element is handled by a SupplyMoshi list adapter obtained from the Moshi instance at
 * construction. Reading requires the key to be present and non-null, and unknown keys are skipped.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SupplyStatMoshiJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SupplyStatMoshi>() {
  /**
   * selectName returns 0 for "stats" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("stats")

  private val listAdapter: JsonAdapter<List<SupplyMoshi>> = moshi.adapter(Types.newParameterizedType(List::class.java, SupplyMoshi::class.java), emptySet(), "stat")

  override fun fromJson(reader: JsonReader): SupplyStatMoshi {
    reader.beginObject()
    var stats: List<SupplyMoshi>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null under "stats" throws here instead of producing an empty list.
        0 -> stats = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stat", "stats", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key never appeared, stats is still null and the error names both the Kotlin property
    // and the JSON key.
    return SupplyStatMoshi(
        stat = stats ?: throw Util.missingProperty("stat", "stats", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SupplyStatMoshi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stats")
    listAdapter.toJson(writer, value.stat)
    writer.endObject()
  }

  /**
   * Capacity 37 is exactly the length of "GeneratedJsonAdapter(SupplyStatMoshi)": 21 + 15 + 1.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SupplyStatMoshi").append(')')
    }
}
