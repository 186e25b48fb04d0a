/*
 * Reads and writes AdConfigurationMoshi as a JSON object for Moshi. fromJson collects each known
 * field into a nullable local, in whatever order the names appear, and builds the object only
 * after the closing brace. A null value, or a field that never appears, throws an exception naming
 * both the Kotlin property and the JSON key. The five string fields share one String adapter, and
 * the region list uses a parameterized List adapter; both come from the Moshi instance passed in.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class AdConfigurationMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdConfigurationMoshi>() {
    /**
     * The position of each name is the index that selectName returns, and the when in fromJson
     * depends on it: product is 0 and region is 5. Reordering these names therefore means
     * renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("product", "type",
        "file_type", "start_time", "expire_time", "region")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "product")

    private val regionListAdapter: JsonAdapter<List<AdRegionConfigMoshi>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AdRegionConfigMoshi::class.java),
        emptySet(), "region")

    override fun fromJson(reader: JsonReader): AdConfigurationMoshi {
        var product: String? = null
        var type: String? = null
        var fileType: String? = null
        var startTime: String? = null
        var expiredTime: String? = null
        var region: List<AdRegionConfigMoshi>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of a matching name or -1. If a key repeats, the later
            // value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> product = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("product",
                    "product", reader)
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                    "type", reader)
                2 -> fileType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileType",
                    "file_type", reader)
                3 -> startTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime",
                    "start_time", reader)
                4 -> expiredTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiredTime",
                    "expire_time", reader)
                // An empty array is accepted and gives an empty list. Only an explicit JSON null
                // for region throws here.
                5 -> region = regionListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region",
                    "region", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked only after the whole object has been read. An object without
        // expire_time therefore fails here with missingProperty, not partway through reading.
        return AdConfigurationMoshi(
            product = product ?: throw Util.missingProperty("product", "product", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            fileType = fileType ?: throw Util.missingProperty("fileType", "file_type", reader),
            startTime = startTime ?: throw Util.missingProperty("startTime", "start_time", reader),
            expiredTime = expiredTime ?: throw Util.missingProperty("expiredTime", "expire_time", reader),
            region = region ?: throw Util.missingProperty("region", "region", reader)
        )
    }

    /**
     * Keys are always written in this fixed order, whatever order they were read in. A null value
     * throws, because this adapter does not write JSON null.
     */
    override fun toJson(writer: JsonWriter, value: AdConfigurationMoshi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("product")
        stringAdapter.toJson(writer, value.product)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("file_type")
        stringAdapter.toJson(writer, value.fileType)
        writer.name("start_time")
        stringAdapter.toJson(writer, value.startTime)
        writer.name("expire_time")
        stringAdapter.toJson(writer, value.expiredTime)
        writer.name("region")
        regionListAdapter.toJson(writer, value.region)
        writer.endObject()
    }

    /**
     * The capacity 42 equals the length of the output: 21 characters for "GeneratedJsonAdapter(",
     * 20 for the class name and 1 for ")".
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("AdConfigurationMoshi").append(')')
        }
}
