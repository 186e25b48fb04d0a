/*
 * Converts ScheduleRegionData to and from a JSON object keyed "id" and "count", both required
 * integers. fromJson accepts the keys in any order and skips unknown ones. It fails on a JSON null
 * or on a key left out. toJson always writes both keys.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ScheduleRegionDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScheduleRegionData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "count")

    /**
     * One Int adapter serves both properties.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "regionId")

    /**
     * Capacity 40 is the exact length of "GeneratedJsonAdapter(ScheduleRegionData)": 21 + 18 + 1.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ScheduleRegionData")
        append(')')
    }

    override fun fromJson(reader: JsonReader): ScheduleRegionData {
        var regionId: Int? = null
        var count: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value. A JSON null throws an error that
                // names both the Kotlin property and the JSON key.
                0 -> {
                    regionId = intAdapter.fromJson(reader)
                    if (regionId == null) {
                        throw Util.unexpectedNull("regionId", "id", reader)
                    }
                }
                1 -> {
                    count = intAdapter.fromJson(reader)
                    if (count == null) {
                        throw Util.unexpectedNull("count", "count", reader)
                    }
                }
            }
        }
        reader.endObject()
        // No bitmask or defaults constructor is used, because both values must be present. For
        // example, {"id": 3} leaves count null, so the call throws missingProperty for count.
        return ScheduleRegionData(
            regionId = regionId ?: throw Util.missingProperty("regionId", "id", reader),
            count = count ?: throw Util.missingProperty("count", "count", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ScheduleRegionData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.regionId)
        writer.name("count")
        intAdapter.toJson(writer, value.count)
        writer.endObject()
    }
}
