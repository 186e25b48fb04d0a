/*
 * Converts a JSON object with a single required "lines" key to and from DrawingImageMoshi.
 * fromJson hands the value to a nested-array adapter and skips any other keys. It fails if "lines"
 * is absent or null. toJson writes the one key back.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DrawingImageMoshiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DrawingImageMoshi>() {
  private val options: JsonReader.Options = JsonReader.Options.of("lines")

  /**
   * The type is built as three nested arrays of boxed Integer, so inner elements may be JSON null
   * while the outer arrays themselves may not.
   */
  private val pointsAdapter: JsonAdapter<Array<Array<Array<Int?>>>> =
      moshi.adapter(Types.arrayOf(Types.arrayOf(Types.arrayOf(Int::class.javaObjectType))),
      emptySet(), "points")

  override fun fromJson(reader: JsonReader): DrawingImageMoshi {
    var points: Array<Array<Array<Int?>>>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for "lines" fails at once, because the property is non-null in the
        // model.
        0 -> points = pointsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("points", "lines",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching the end of the object without ever seeing "lines" leaves points null, which raises
    // a missing-property error here.
    return DrawingImageMoshi(
        points = points ?: throw Util.missingProperty("points", "lines", reader)
    )
  }

  /**
   * A null model throws; callers must use nullSafe() to write one.
   */
  override fun toJson(writer: JsonWriter, value_: DrawingImageMoshi?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lines")
    pointsAdapter.toJson(writer, value_.points)
    writer.endObject()
  }

  /**
   * Produces "GeneratedJsonAdapter(DrawingImageMoshi)".
   */
  override fun toString(): String {
    return (StringBuilder(39)
      .append("GeneratedJsonAdapter(")
      .append("DrawingImageMoshi")
      .append(')')
    .toString())
  }
}
