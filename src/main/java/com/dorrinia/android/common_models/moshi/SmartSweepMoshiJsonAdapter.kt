/*
 * Converts SmartSweepMoshi to and from a JSON object with the keys dying_map and smart_sweep_info.
 * Reading skips unknown keys, lets a repeated key overwrite the earlier value, and records in a
 * bitmask whether smart_sweep_info appeared. That mask chooses between the plain constructor and a
 * defaults constructor found by reflection and cached in constructorRef. dying_map must be present
 * and non-null, while the list may be absent or null.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SmartSweepMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SmartSweepMoshi>() {
    private val options: JsonReader.Options = JsonReader.Options.of("dying_map", "smart_sweep_info")

    private val dyingMapMoshiAdapter: JsonAdapter<MapMoshi> = moshi.adapter(MapMoshi::class.java, setOf(), "dyingMapMoshi")

    private val smartSweepInfosAdapter: JsonAdapter<List<SmartSweep>> = moshi.adapter(Types.newParameterizedType(List::class.java, SmartSweep::class.java), setOf(), "smartSweepInfos")

    /**
     * Volatile so that a constructor cached by one thread is seen by others; if two threads race,
     * the lookup simply runs twice.
     */
    @Volatile
    private var constructorRef: Constructor<SmartSweepMoshi>? = null

    override fun fromJson(reader: JsonReader): SmartSweepMoshi {
        reader.beginObject()
        // A set bit asks for a parameter's default value; the mask starts as all ones (-1), and
        // bit 1 stands for smartSweepInfos.
        var mask0 = -1
        var dyingMapMoshi: MapMoshi? = null
        var smartSweepInfos: List<SmartSweep>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    dyingMapMoshi = dyingMapMoshiAdapter.fromJson(reader)
                    if (dyingMapMoshi == null) {
                        throw Util.unexpectedNull("dyingMapMoshi", "dying_map", reader)
                    }
                }
                1 -> {
                    smartSweepInfos = smartSweepInfosAdapter.fromJson(reader)
                    // Clearing bit 1 marks the list as given, even when its JSON value is null: -1
                    // becomes 0xFFFFFFFD, which is -3.
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // Equal only when smart_sweep_info was present, so the primary constructor can take both
        // values directly.
        if (mask0 == 0xFFFFFFFD.toInt()) {
            if (dyingMapMoshi == null) {
                throw Util.missingProperty("dyingMapMoshi", "dying_map", reader)
            }

            return SmartSweepMoshi(
                dyingMapMoshi,
                smartSweepInfos
            )
        } else {
            // Reached when the key was absent: mask -1 tells this constructor to use the default
            // declared for smartSweepInfos, and the trailing null fills the marker parameter.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<SmartSweepMoshi> =
                this.constructorRef ?: SmartSweepMoshi::class.java.getDeclaredConstructor(MapMoshi::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(
                dyingMapMoshi ?: throw Util.missingProperty("dyingMapMoshi", "dying_map", reader),
                smartSweepInfos,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SmartSweepMoshi?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dying_map")
        dyingMapMoshiAdapter.toJson(writer, value_.dyingMapMoshi)
        writer.name("smart_sweep_info")
        smartSweepInfosAdapter.toJson(writer, value_.smartSweepInfos)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SmartSweepMoshi)"
    }
}
