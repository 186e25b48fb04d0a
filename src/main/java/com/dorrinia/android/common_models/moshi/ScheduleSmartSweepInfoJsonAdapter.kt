/*
 * Converts ScheduleSmartSweepInfo to and from a JSON object with one "smart_sweep" key, and passes
 * its value to Moshi's adapter for SmartSweepInfo. fromJson skips unknown keys and notes in a
 * bitmask whether "smart_sweep" was seen. The result is built directly or through the cached,
 * reflectively found defaults constructor.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScheduleSmartSweepInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScheduleSmartSweepInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("smart_sweep")

    private val smartSweepAdapter: JsonAdapter<SmartSweepInfo?> =
        moshi.adapter(SmartSweepInfo::class.java, emptySet(), "smartSweep")

    @Volatile
    private var constructorRef: Constructor<ScheduleSmartSweepInfo>? = null

    /**
     * Capacity 44 is the exact length of "GeneratedJsonAdapter(ScheduleSmartSweepInfo)": 21 + 22 +
     * 1.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ScheduleSmartSweepInfo")
        append(')')
    }

    override fun fromJson(reader: JsonReader): ScheduleSmartSweepInfo {
        var smartSweep: SmartSweepInfo? = null
        // Bit 0 tracks smartSweep, and -1 means it has not been read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If "smart_sweep" repeats, the last value wins.
                    smartSweep = smartSweepAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
            }
        }
        reader.endObject()
        // -2 means bit 0 was cleared by reading "smart_sweep", so the plain constructor receives
        // the value.
        if (mask == -2) {
            return ScheduleSmartSweepInfo(
                smartSweep = smartSweep
            )
        } else {
            // If "smart_sweep" was missing, mask -1 tells this constructor to use the declared
            // default of null. The trailing null fills the marker parameter.
            val localConstructor = constructorRef
                    ?: ScheduleSmartSweepInfo::class.java.getDeclaredConstructor(SmartSweepInfo::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        constructorRef = it
                    }
            return localConstructor.newInstance(
                smartSweep,
                mask, null
            )
        }
    }

    /**
     * Passing null throws instead of writing. The "smart_sweep" key is always emitted, and
     * smartSweepAdapter renders the value.
     */
    override fun toJson(writer: JsonWriter, value: ScheduleSmartSweepInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("smart_sweep")
        smartSweepAdapter.toJson(writer, value.smartSweep)
        writer.endObject()
    }
}
