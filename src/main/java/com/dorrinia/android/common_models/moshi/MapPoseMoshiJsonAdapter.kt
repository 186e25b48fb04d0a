/*
 * Converts MapPoseMoshi to and from a JSON object, reading the six float keys in any order and
 * writing all six back. While reading, fromJson records which keys arrived in a bitmask. A
 * complete object goes straight to the primary constructor, and a partial one goes through the
 * cached Kotlin defaults constructor so the missing fields take their declared defaults.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MapPoseMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapPoseMoshi>() {
    /**
     * selectName returns positions in this order, 0 for x through 5 for pitch, and -1 for any
     * other key; the when branches in fromJson depend on that.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("x", "y", "z", "yaw", "roll",
            "pitch")

    /**
     * One Float adapter, looked up once, serves all six properties.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
            "x")

    /**
     * The defaults constructor is found by reflection on the first partial object and reused
     * afterwards; because the field is volatile, two concurrent first calls can at worst both do
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MapPoseMoshi>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"MapPoseMoshi"})"

    override fun fromJson(reader: JsonReader): MapPoseMoshi {
        var poseX: Float? = 0f
        var poseY: Float? = 0f
        var poseZ: Float? = 0f
        var yaw: Float? = 0f
        var roll: Float? = 0f
        var pitch: Float? = 0f
        // Bits 0 to 5 start set, and each is cleared when its key is read. A bit still set tells
        // the defaults constructor to use that parameter's default, so the zero starting values
        // above are ignored in those slots.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for this key, or any key below, throws instead of falling back
                    // to the default; a repeated key overwrites the earlier value.
                    poseX = floatAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("x", "x", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    poseY = floatAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("y", "y", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    poseZ = floatAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("z", "z", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    yaw = floatAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("yaw", "yaw", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    roll = floatAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("roll", "roll", reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    pitch = floatAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("pitch", "pitch", reader)
                    mask0 = mask0 and 32.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with its low six bits cleared is -64, meaning every key was present. For example,
        // input with only x and yaw gives -1 & ~1 & ~8 = -10, so the bits for y, z, roll and pitch
        // stay set and those fields become 0.
        return if (mask0 == -64) {
            // All parameters with defaults are set, invoke the constructor directly
            MapPoseMoshi(
                x = poseX!!,
                y = poseY!!,
                z = poseZ!!,
                yaw = yaw!!,
                roll = roll!!,
                pitch = pitch!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    MapPoseMoshi::class.java.getDeclaredConstructor(Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType, Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType, Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The arguments are the six floats, the mask, and then null for the trailing marker
            // parameter that the defaults constructor's signature requires.
            localConstructor.newInstance(
                poseX,
                poseY,
                poseZ,
                yaw,
                roll,
                pitch,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every key in a fixed order, whether or not the source JSON had it.
     */
    override fun toJson(writer: JsonWriter, value: MapPoseMoshi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("x")
        floatAdapter.toJson(writer, value.x)
        writer.name("y")
        floatAdapter.toJson(writer, value.y)
        writer.name("z")
        floatAdapter.toJson(writer, value.z)
        writer.name("yaw")
        floatAdapter.toJson(writer, value.yaw)
        writer.name("roll")
        floatAdapter.toJson(writer, value.roll)
        writer.name("pitch")
        floatAdapter.toJson(writer, value.pitch)
        writer.endObject()
    }
}
