/*
 * Converts MapVirtualWallMoshi to and from a JSON object with start_point and end_point keys,
 * reading and writing both through one shared MapPointFMoshi adapter. Both points are required, so
 * reading fails on a null or missing point rather than building a partial wall.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapVirtualWallMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapVirtualWallMoshi>() {
    private val options: JsonReader.Options = JsonReader.Options.of("start_point", "end_point")

    private val pointAdapter: JsonAdapter<MapPointFMoshi> =
            moshi.adapter(MapPointFMoshi::class.java, emptySet(), "startPoint")

    override fun toString(): String = "GeneratedJsonAdapter(${"MapVirtualWallMoshi"})"

    override fun fromJson(reader: JsonReader): MapVirtualWallMoshi {
        var startPoint: MapPointFMoshi? = null
        var endPoint: MapPointFMoshi? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws unexpectedNull at once, and a repeated key keeps the
                // last point.
                0 -> startPoint = pointAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("startPoint", "start_point", reader)

                1 -> endPoint = pointAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("endPoint", "end_point", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that was never seen leaves its local variable null. This is reported here through
        // missingProperty only after the whole object has been consumed, with start_point checked
        // first.
        return MapVirtualWallMoshi(
            startPoint = startPoint ?: throw Util.missingProperty("startPoint", "start_point",
                    reader),
            endPoint = endPoint ?: throw Util.missingProperty("endPoint", "end_point", reader)
        )
    }

    /**
     * Always writes both keys in start-then-end order, and a null wall throws unless the adapter
     * is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: MapVirtualWallMoshi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start_point")
        pointAdapter.toJson(writer, value.startPoint)
        writer.name("end_point")
        pointAdapter.toJson(writer, value.endPoint)
        writer.endObject()
    }
}
