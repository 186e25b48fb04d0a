package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Adapter to serialize and deserialize device model and type.
 */
class DeviceModelTypeMoshiJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceModelTypeMoshi>() {

    // Defines the JSON fields to map
    private val options = JsonReader.Options.of("model", "type")

    // Adapter for DeviceModelMoshi
    private val modelAdapter: JsonAdapter<DeviceModelMoshi> =
        moshi.adapter(DeviceModelMoshi::class.java, emptySet(), "model")

    // Adapter for String
    private val typeAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * Reads a DeviceModelTypeMoshi object from a JSON stream.
     *
     * @param reader JSON stream to read.
     * @return The deserialized DeviceModelTypeMoshi object.
     */
    override fun fromJson(reader: JsonReader): DeviceModelTypeMoshi {
        reader.beginObject()
        var model: DeviceModelMoshi? = null
        var type: String? = null

        // Iterate over fields in the JSON
        while (reader.hasNext()) {
            // Index 0 is "model" and 1 is "type", matching the order in options.
            when (reader.selectName(options)) {
                0 -> {
                    // The nested object is parsed by the DeviceModelMoshi adapter. A missing or
                    // null field inside it throws from there, before this object finishes.
                    model = modelAdapter.fromJson(reader)
                    if (model == null) {
                        throw Util.unexpectedNull("model", "model", reader)
                    }
                }
                1 -> {
                    type = typeAdapter.fromJson(reader)
                    // A JSON null for type fails here. An empty string is accepted.
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                -1 -> {
                    // Unrecognised keys are consumed as name plus value so the loop stays aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Check for missing properties
        if (model == null) {
            // Reached only if "model" never appeared. A null value already threw in the loop.
            throw Util.missingProperty("model", "model", reader)
        }
        if (type == null) {
            throw Util.missingProperty("type", "type", reader)
        }

        return DeviceModelTypeMoshi(
            model,
            type
        )
    }

    /**
     * Writes a DeviceModelTypeMoshi object to a JSON stream.
     *
     * @param writer JSON stream to write to.
     * @param value DeviceModelTypeMoshi object to serialize. Can be null.
     */
    override fun toJson(writer: JsonWriter, value: DeviceModelTypeMoshi?) {
        if (value == null) {
            // Null input is refused. Wrap with nullSafe() to write JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("model")
        modelAdapter.toJson(writer, value.model)
        writer.name("type")
        typeAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * Returns the string representation of this adapter.
     *
     * @return A descriptive string for the adapter.
     */
    override fun toString(): String = buildString(42) {
        // The capacity is 21 + 20 + 1 = 42, the length of
        // "GeneratedJsonAdapter(DeviceModelTypeMoshi)".
        append("GeneratedJsonAdapter(").append("DeviceModelTypeMoshi").append(')')
    }
}
