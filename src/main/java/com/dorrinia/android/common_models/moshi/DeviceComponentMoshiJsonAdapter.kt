/*
 * Converts DeviceComponentMoshi to and from a JSON object holding three string keys. fromJson
 * matches keys through the options table, reads each value with the one shared String adapter into
 * a local, and builds the model only after the object closes. toJson writes the same keys in a
 * fixed order. Reading fails on a JSON null or an absent key.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for DeviceComponentMoshi class.
 * Handles serialization and deserialization of device component data.
 */
class DeviceComponentMoshiJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceComponentMoshi>() {

    // Define JSON field names for Options matching
    private val options = JsonReader.Options.of("component_name", "hardware", "software")

    // Create adapter for String fields
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "componentName")

    override fun fromJson(reader: com.squareup.moshi.JsonReader): DeviceComponentMoshi {
        reader.beginObject()
        var componentName: String? = null
        var hardware: String? = null
        var software: String? = null

        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 when unmatched; a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> componentName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("componentName", "component_name", reader)
                1 -> hardware = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hardware", "hardware", reader)
                2 -> software = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("software", "software", reader)

                -1 -> {
                    // An unmatched name is not consumed by selectName, so it is skipped here
                    // before its value, leaving unknown keys ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Each missing key throws here, checked in the order componentName, hardware, software.
        return DeviceComponentMoshi(
            componentName = componentName ?: throw Util.missingProperty("componentName", "component_name", reader),
            hardware = hardware ?: throw Util.missingProperty("hardware", "hardware", reader),
            software = software ?: throw Util.missingProperty("software", "software", reader)
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: DeviceComponentMoshi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("component_name")
        stringAdapter.toJson(writer, value.componentName)
        writer.name("hardware")
        stringAdapter.toJson(writer, value.hardware)
        writer.name("software")
        stringAdapter.toJson(writer, value.software)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 42 equals the output length: 21 for the prefix, 20 for the class name, 1 for
        // the bracket.
        return buildString(42) {
            append("GeneratedJsonAdapter(")
            append("DeviceComponentMoshi")
            append(')')
        }
    }
}
