/*
 * Reads and writes ScheduleInfo as a JSON object with a single "region" key, and hands the nested
 * value to Moshi's adapter for ScheduleRegionInfo. fromJson keeps a bitmask of whether "region"
 * appeared. It then builds the result either through the plain constructor or through Kotlin's
 * synthetic defaults constructor, which is found by reflection and cached for later calls.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScheduleInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScheduleInfo>() {
    /**
     * selectName returns 0 for "region" and -1 for any name not listed here.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("region")

    private val regionAdapter: JsonAdapter<ScheduleRegionInfo?> =
        moshi.adapter(ScheduleRegionInfo::class.java, emptySet(), "region")

    @Volatile
    private var constructorRef: Constructor<ScheduleInfo>? = null

    override fun fromJson(reader: JsonReader): ScheduleInfo {
        var region: ScheduleRegionInfo? = null
        // Each set bit marks a constructor parameter not yet read, and bit 0 is region, so -1
        // means nothing has been read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // If "region" repeats, the last value wins.
                    region = regionAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
            }
        }
        reader.endObject()
        // -2 is the mask with only bit 0 cleared, so region was supplied and no default is needed.
        if (mask == -2) {
            return ScheduleInfo(region)
        } else {
            // With "region" absent the mask stays -1, so the defaults constructor applies region's
            // default. Two threads racing here only look up equivalent constructors.
            val localConstructor = constructorRef ?: ScheduleInfo::class.java.getDeclaredConstructor(
                ScheduleRegionInfo::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).apply { constructorRef = this }
            return localConstructor.newInstance(region, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: ScheduleInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("region")
        regionAdapter.toJson(writer, value.region)
        writer.endObject()
    }

    /**
     * Capacity 34 is the exact length of "GeneratedJsonAdapter(ScheduleInfo)": 21 + 12 + 1.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ScheduleInfo").append(')')
    }
}
