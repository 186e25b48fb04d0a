/*
 * Converts MapRegionMoshi to and from JSON by mapping the keys label, points, number, type, rad
 * and id onto its six nullable properties. Reading accepts missing keys, explicit nulls and
 * unknown keys without error. Writing emits all six keys in a fixed order.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MapRegionMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapRegionMoshi>() {
    /**
     * The positions match the when branches in fromJson: 0 is label, through 5 for id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("label", "points", "number",
            "type", "rad", "id")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "name")

    /**
     * Built for List<MapPointFMoshi>, so each array element is read by whatever adapter moshi
     * supplies for MapPointFMoshi.
     */
    private val listAdapter: JsonAdapter<List<MapPointFMoshi>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, MapPointFMoshi::class.java),
            emptySet(), "points")

    /**
     * Boxed Int and Float types let these adapters carry null. integerAdapter serves both number
     * and id, and stringAdapter serves both label and type.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "count")

    private val floatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
            emptySet(), "rad")

    override fun toString(): String = "GeneratedJsonAdapter(${"MapRegionMoshi"})"

    /**
     * No presence mask is needed, because every property is nullable and has no default. A missing
     * key and a JSON null both leave the field null, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): MapRegionMoshi {
        var label: String? = null
        var points: List<MapPointFMoshi>? = null
        var number: Int? = null
        var rawType: String? = null
        var radius: Float? = null
        var id: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> label = stringAdapter.fromJson(reader)
                1 -> points = listAdapter.fromJson(reader)
                2 -> number = integerAdapter.fromJson(reader)
                3 -> rawType = stringAdapter.fromJson(reader)
                4 -> radius = floatAdapter.fromJson(reader)
                5 -> id = integerAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MapRegionMoshi(
            name = label,
            points = points,
            count = number,
            type = rawType,
            rad = radius,
            identity = id,
        )
    }

    /**
     * All six names are written even when a property is null; whether such a pair appears as null
     * or is dropped depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: MapRegionMoshi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        stringAdapter.toJson(writer, value.name)
        writer.name("points")
        listAdapter.toJson(writer, value.points)
        writer.name("number")
        integerAdapter.toJson(writer, value.count)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("rad")
        floatAdapter.toJson(writer, value.rad)
        writer.name("id")
        integerAdapter.toJson(writer, value.identity)
        writer.endObject()
    }
}
