package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Adapter to serialize and deserialize device model information.
 */
class DeviceModelMoshiJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceModelMoshi>() {

    // Defines the JSON fields to map
    private val options = JsonReader.Options.of("model_id", "model_name", "manufacturer_id", "manufacturer_name")

    // Adapters for primitive types
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "modelId")
    /**
     * One int adapter serves both ids and one string adapter serves both names. The field name
     * passed in does not bind them to a single property.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "modelName")

    /**
     * Reads a DeviceModelMoshi object from a JSON stream.
     *
     * @param reader JSON stream to read.
     * @return The deserialized DeviceModelMoshi object.
     */
    override fun fromJson(reader: JsonReader): DeviceModelMoshi {
        reader.beginObject()
        var modelId: Int? = null
        var modelName: String? = null
        var manufacturerId: Int? = null
        var manufacturerName: String? = null

        // Iterate over fields in the JSON
        while (reader.hasNext()) {
            // Indices follow the order in options: 0 model_id, 1 model_name, 2 manufacturer_id, 3
            // manufacturer_name. Reordering options without updating these branches would swap
            // fields.
            when (reader.selectName(options)) {
                0 -> {
                    modelId = intAdapter.fromJson(reader)
                    // A present but null value throws unexpectedNull naming both the Kotlin
                    // property and the JSON key. Absence is handled after the loop.
                    if (modelId == null) {
                        throw Util.unexpectedNull("modelId", "model_id", reader)
                    }
                }
                1 -> {
                    modelName = stringAdapter.fromJson(reader)
                    if (modelName == null) {
                        throw Util.unexpectedNull("modelName", "model_name", reader)
                    }
                }
                2 -> {
                    manufacturerId = intAdapter.fromJson(reader)
                    if (manufacturerId == null) {
                        throw Util.unexpectedNull("manufacturerId", "manufacturer_id", reader)
                    }
                }
                3 -> {
                    manufacturerName = stringAdapter.fromJson(reader)
                    if (manufacturerName == null) {
                        throw Util.unexpectedNull("manufacturerName", "manufacturer_name", reader)
                    }
                }
                -1 -> {
                    // Unknown keys are skipped with their value, which may be a nested object or
                    // array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Check for missing properties
        if (modelId == null) {
            // Checks run in constructor order, so with several fields absent only model_id is
            // reported.
            throw Util.missingProperty("modelId", "model_id", reader)
        }
        if (modelName == null) {
            throw Util.missingProperty("modelName", "model_name", reader)
        }
        if (manufacturerId == null) {
            throw Util.missingProperty("manufacturerId", "manufacturer_id", reader)
        }
        if (manufacturerName == null) {
            throw Util.missingProperty("manufacturerName", "manufacturer_name", reader)
        }

        // Every argument is smart-cast to non-null by the checks above.
        return DeviceModelMoshi(
            modelId,
            modelName,
            manufacturerId,
            manufacturerName
        )
    }

    /**
     * Writes a DeviceModelMoshi object to a JSON stream.
     *
     * @param writer JSON stream to write to.
     * @param value DeviceModelMoshi object to serialize. Can be null.
     */
    override fun toJson(writer: JsonWriter, value: DeviceModelMoshi?) {
        // A null value throws rather than emitting JSON null. Use nullSafe() for nullable output.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are always written in the same order as options. Readers of this output do not
        // depend on that order, since fromJson accepts any order.
        writer.beginObject()
        writer.name("model_id")
        intAdapter.toJson(writer, value.modelId)
        writer.name("model_name")
        stringAdapter.toJson(writer, value.modelName)
        writer.name("manufacturer_id")
        intAdapter.toJson(writer, value.manufacturerId)
        writer.name("manufacturer_name")
        stringAdapter.toJson(writer, value.manufacturerName)
        writer.endObject()
    }

    /**
     * Returns the string representation of this adapter.
     *
     * @return A descriptive string for the adapter.
     */
    override fun toString(): String = buildString(38) {
        // The capacity is 21 + 16 + 1 = 38, the exact output length.
        append("GeneratedJsonAdapter(").append("DeviceModelMoshi").append(')')
    }
}
