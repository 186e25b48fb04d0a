/*
 * Reads and writes a PageSortMoshi as a JSON object with five keys, sharing one String adapter
 * among direction, property and nullHandling and one Boolean adapter between ignoreCase and
 * ascending. fromJson gathers the keys into nullable locals and then requires every one, since no
 * field has a default. toJson writes all five in a fixed order.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PageSortMoshiJsonAdapter(moshi: Moshi) : JsonAdapter<PageSortMoshi>() {
  /**
   * This order fixes the indices 0 to 4 used by the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("direction", "property",
      "ignoreCase", "nullHandling", "ascending")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "direction")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "ignoreCase")

  override fun fromJson(reader: JsonReader): PageSortMoshi? {
    reader.beginObject()
    var direction: String? = null
    var property: String? = null
    var ignoreCase: Boolean? = null
    var nullHandling: String? = null
    var ascending: Boolean? = null
    while (reader.hasNext()) {
      // Keys may arrive in any order; a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null throws right away, whereas a missing key is only reported when the object is
        // built below.
        0 -> direction = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("direction", "direction", reader)
        1 -> property = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("property_", "property", reader)
        2 -> ignoreCase = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("ignoreCase", "ignoreCase", reader)
        3 -> nullHandling = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("nullHandling", "nullHandling", reader)
        4 -> ascending = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("ascending", "ascending", reader)
        else -> {
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so when both direction and property are missing, the error
    // names direction.
    val result = PageSortMoshi(
        direction = direction ?: throw Util.missingProperty("direction", "direction", reader),
        property = property ?: throw Util.missingProperty("property_", "property", reader),
        ignoreCase = ignoreCase ?: throw Util.missingProperty("ignoreCase", "ignoreCase", reader),
        nullHandling = nullHandling
            ?: throw Util.missingProperty("nullHandling", "nullHandling", reader),
        ascending = ascending ?: throw Util.missingProperty("ascending", "ascending", reader)
    )
    return result
  }

  override fun toJson(writer: JsonWriter, value: PageSortMoshi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is non-null, so all five keys are always written.
    writer.beginObject()
    writer.name("direction")
    stringAdapter.toJson(writer, value.direction)
    writer.name("property")
    stringAdapter.toJson(writer, value.property)
    writer.name("ignoreCase")
    booleanAdapter.toJson(writer, value.ignoreCase)
    writer.name("nullHandling")
    stringAdapter.toJson(writer, value.nullHandling)
    writer.name("ascending")
    booleanAdapter.toJson(writer, value.ascending)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PageSortMoshi)"
}
