/*
 * Converts ScheduleRegionInfo to and from a JSON object whose "regions" key holds an array of
 * ScheduleRegionData. fromJson records in a bitmask whether "regions" appeared. It then picks
 * between the plain constructor and Kotlin's reflective defaults constructor, caching the latter
 * in a volatile field.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScheduleRegionInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScheduleRegionInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("regions")

    /**
     * Types.newParameterizedType keeps the element type, so each array item is parsed by
     * ScheduleRegionData's adapter instead of being read as a raw map.
     */
    private val listAdapter: JsonAdapter<List<ScheduleRegionData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
                ScheduleRegionData::class.java), emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<ScheduleRegionInfo>? = null

    /**
     * Capacity 40 is the exact length of "GeneratedJsonAdapter(ScheduleRegionInfo)": 21 + 18 + 1.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ScheduleRegionInfo")
        append(')')
    }

    override fun fromJson(reader: JsonReader): ScheduleRegionInfo {
        var data: List<ScheduleRegionData>? = null
        // Bit 0 stands for data and starts set, meaning not yet read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    data = listAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe.toInt() equals -2, the mask after bit 0 is cleared, so data was supplied and
        // its default is not needed.
        if (mask == 0xfffffffe.toInt()) {
            return ScheduleRegionInfo(
                data = data
            )
        } else {
            // If "regions" is absent the mask stays -1, and the defaults constructor sets data to
            // its declared default of null. The reflective lookup result is stored and reused on
            // later calls.
            val localConstructor = constructorRef
                    ?: ScheduleRegionInfo::class.java.getDeclaredConstructor(List::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        constructorRef = it
                    }
            return localConstructor.newInstance(
                data,
                mask, null
            )
        }
    }

    /**
     * A non-null value is required. The "regions" key is written even when data is null, and
     * listAdapter decides the output.
     */
    override fun toJson(writer: JsonWriter, value: ScheduleRegionInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("regions")
        listAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
