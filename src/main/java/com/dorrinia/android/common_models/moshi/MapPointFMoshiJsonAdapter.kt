package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapPointFMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapPointFMoshi>() {
    private val options: JsonReader.Options = JsonReader.Options.of("x", "y")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
            "x")

    override fun toString(): String = "GeneratedJsonAdapter(${"MapPointFMoshi"})"

    override fun fromJson(reader: JsonReader): MapPointFMoshi {
        var pointX: Float? = null
        var pointY: Float? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> pointX = floatAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("x", "x", reader)
                1 -> pointY = floatAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("y", "y", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MapPointFMoshi(
            x = pointX ?: throw Util.missingProperty("x", "x", reader),
            y = pointY ?: throw Util.missingProperty("y", "y", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MapPointFMoshi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("x")
        floatAdapter.toJson(writer, value.x)
        writer.name("y")
        floatAdapter.toJson(writer, value.y)
        writer.endObject()
    }
}
