/*
 * Reads and writes AdRegionConfigMoshi as a JSON object for Moshi, following the same pattern as
 * the configuration adapter that holds a list of these objects. Fields are collected into nullable
 * locals in any order, unknown keys are skipped, and construction happens only after the object
 * closes. A null value, or a key that never appears, throws an exception that names the property
 * and the JSON key.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AdRegionConfigMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdRegionConfigMoshi>() {
    /**
     * Index 0 is country, 1 is file and 2 is link; the branches in fromJson use these indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("country", "file", "link")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "country")

    override fun fromJson(reader: JsonReader): AdRegionConfigMoshi {
		var country: String? = null
		var fileName: String? = null
		var link: String? = null
		reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the last value wins. Any other name returns -1, and its name and
            // value are both skipped.
            when (reader.selectName(options)) {
                0 -> country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country",
                    "country", reader)
                1 -> fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName",
                    "file", reader)
                2 -> link = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("link",
                    "link", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The exceptions report the JSON name "file" next to the property fileName, so a missing
        // file key is reported under both names.
        return AdRegionConfigMoshi(
            country = country ?: throw Util.missingProperty("country", "country", reader),
            fileName = fileName ?: throw Util.missingProperty("fileName", "file", reader),
            link = link ?: throw Util.missingProperty("link", "link", reader)
        )
    }

    /**
     * Writes country, file and link in that order. A null value throws, because this adapter does
     * not write JSON null.
     */
    override fun toJson(writer: JsonWriter, value: AdRegionConfigMoshi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("country")
        stringAdapter.toJson(writer, value.country)
        writer.name("file")
        stringAdapter.toJson(writer, value.fileName)
        writer.name("link")
        stringAdapter.toJson(writer, value.link)
        writer.endObject()
    }

    /**
     * The capacity 41 equals the output length: 21 characters for "GeneratedJsonAdapter(", 19 for
     * the class name and 1 for ")".
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("AdRegionConfigMoshi").append(')')
        }
}
