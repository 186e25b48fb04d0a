/*
 * Reads and writes SweepDetailMoshi as a flat JSON object. Key names map to slots through options,
 * and values go through three delegate adapters built once from the supplied Moshi. fromJson
 * accepts keys in any order and gathers their values into nullable locals. It builds the object
 * only after endObject, so a missing or null field throws. toJson writes all four keys in a fixed
 * order.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SweepDetailMoshiJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SweepDetailMoshi>() {
    /**
     * The order here sets the indices the when in fromJson expects: area_square 0, duration 1,
     * task_id 2, last_updated 3. Reordering this list means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("area_square", "duration",
            "task_id", "last_updated")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "area")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "duration")

    /**
     * One string adapter serves both taskId and lastUpdated.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "taskId")

    override fun fromJson(reader: JsonReader): SweepDetailMoshi {
        reader.beginObject()
        var area: Double? = null
        var duration: Long? = null
        var taskId: String? = null
        var lastUpdated: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key repeated in the input overwrites the value read earlier.
                0 -> area = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("area",
                        "area_square", reader)
                1 -> duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
                        "duration", reader)
                2 -> taskId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taskId",
                        "task_id", reader)
                3 -> lastUpdated = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastUpdated",
                        "last_updated", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Presence is checked only after the whole object is consumed. For example,
        // {"area_square":1.5} alone fails on duration, the first absent field in constructor
        // argument order.
        reader.endObject()
        return SweepDetailMoshi(
                area = area ?: throw Util.missingProperty("area", "area_square", reader),
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
                taskId = taskId ?: throw Util.missingProperty("taskId", "task_id", reader),
                lastUpdated = lastUpdated ?: throw Util.missingProperty("lastUpdated", "last_updated",
                reader))
    }

    override fun toJson(writer: JsonWriter, value: SweepDetailMoshi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Output key order is fixed whatever order the input used: area_square, duration, task_id,
        // last_updated.
        writer.name("area_square")
        doubleAdapter.toJson(writer, value.area)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.name("task_id")
        stringAdapter.toJson(writer, value.taskId)
        writer.name("last_updated")
        stringAdapter.toJson(writer, value.lastUpdated)
        writer.endObject()
    }

    /**
     * Capacity 38 equals the length of "GeneratedJsonAdapter(SweepDetailMoshi)": 21 + 16 + 1.
     */
    override fun toString(): kotlin.String =
            buildString(38) {
                append("GeneratedJsonAdapter(").append("SweepDetailMoshi").append(')')
            }
}
