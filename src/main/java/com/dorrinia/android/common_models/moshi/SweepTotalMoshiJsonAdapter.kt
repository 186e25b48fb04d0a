/*
 * Reads and writes SweepTotalMoshi as a JSON object with three optional keys. It uses boxed Double
 * and Long delegate adapters, so JSON null is accepted. Unlike the required-field adapters,
 * fromJson never throws for a missing or null key, and the field simply stays null. toJson hands
 * each field, null or not, to its delegate under its key.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SweepTotalMoshiJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SweepTotalMoshi>() {
  /**
   * Indices are total_area_squre 0, total_duration 1 and sweep_count 2. The key spelling must
   * match the incoming JSON exactly or the value is skipped as unknown.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("total_area_squre", "total_duration", "sweep_count")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "totalArea")

  /**
   * One nullable Long adapter serves both totalDuration and sweepCount.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "totalDuration")

  override fun fromJson(reader: JsonReader): SweepTotalMoshi {
    reader.beginObject()
    var totalArea: Double? = null
    var totalDuration: Long? = null
    var sweepCount: Long? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, and an explicit null clears it.
        0 -> totalArea = nullableDoubleAdapter.fromJson(reader)
        1 -> totalDuration = nullableLongAdapter.fromJson(reader)
        2 -> sweepCount = nullableLongAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"sweep_count":4} yields totalArea null, totalDuration null and sweepCount 4.
    return SweepTotalMoshi(
        totalArea = totalArea,
        totalDuration = totalDuration,
        sweepCount = sweepCount
    )
  }

  override fun toJson(writer: JsonWriter, value: SweepTotalMoshi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("total_area_squre")
    nullableDoubleAdapter.toJson(writer, value.totalArea)
    writer.name("total_duration")
    nullableLongAdapter.toJson(writer, value.totalDuration)
    writer.name("sweep_count")
    nullableLongAdapter.toJson(writer, value.sweepCount)
    writer.endObject()
  }

  /**
   * Capacity 37 equals the length of "GeneratedJsonAdapter(SweepTotalMoshi)": 21 + 15 + 1.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SweepTotalMoshi").append(')') }
}
