/*
 * Converts between a JSON object of firmware details and FirmwareMoshi, using Moshi's streaming
 * JsonReader and JsonWriter. fromJson matches each key against a fixed list of names and passes
 * the value to a shared String, Int or Boolean adapter. Each value waits in a local variable until
 * the object closes, and only then is FirmwareMoshi built, so all eleven properties must have
 * arrived with non-null values. toJson writes the same eleven keys back in list order, using the
 * same adapters, which are resolved once from the Moshi passed to the constructor.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Holds no state that changes after construction, so one instance can be reused for any number of
 * reads and writes.
 */
class FirmwareMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FirmwareMoshi>() {
    /**
     * selectName returns a name's position in this list, and the when in fromJson branches on that
     * number, so adding or reordering a name means renumbering its branch; for example "model"
     * sits at index 3 and is handled by branch 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("firmware_id", "manufacturer",
            "manufacturer_id", "model", "model_id", "firmware", "download_link", "checksum", "brief",
            "published", "date")

    /**
     * Looked up once and shared by all seven String properties; the name passed is just the first
     * property that uses it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "firmwareId")

    /**
     * Shared by manufacturerId and modelId, both read and written as plain JSON numbers.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "manufacturerId")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "published")

    /**
     * Keys may come in any order, and a repeated key overwrites the earlier value. An explicit
     * JSON null throws at once through Util.unexpectedNull, while a key that never appears is
     * caught after the loop by Util.missingProperty; both errors name the Kotlin property and the
     * JSON key.
     */
    override fun fromJson(reader: JsonReader): FirmwareMoshi {
        // A null local means the key has not been seen yet; these are turned into non-null
        // constructor arguments only once the whole object has been read.
        var firmwareId: String? = null
        var manufacturer: String? = null
        var manufacturerId: Int? = null
        var model: String? = null
        var modelId: Int? = null
        var firmware: String? = null
        var downloadLink: String? = null
        var checksum: String? = null
        var brief: String? = null
        var published: Boolean? = null
        var date: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A matching key is consumed and its index returned; a key not in options gives -1 and
            // stays unread.
            when (reader.selectName(options)) {
                0 -> {
                    firmwareId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firmwareId",
                            "firmware_id", reader)
                }
                1 -> {
                    manufacturer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("manufacturer",
                            "manufacturer", reader)
                }
                2 -> {
                    manufacturerId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("manufacturerId",
                            "manufacturer_id", reader)
                }
                3 -> {
                    model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model",
                            reader)
                }
                4 -> {
                    modelId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modelId", "model_id",
                            reader)
                }
                5 -> {
                    firmware = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firmware",
                            "firmware", reader)
                }
                6 -> {
                    downloadLink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("downloadLink",
                            "download_link", reader)
                }
                7 -> {
                    checksum = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("checksum",
                            "checksum", reader)
                }
                8 -> {
                    brief = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brief", "brief",
                            reader)
                }
                9 -> {
                    published = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("published",
                            "published", reader)
                }
                10 -> {
                    date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
                            reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unmatched name still has to be consumed by skipName before this call;
                    // skipValue then discards the whole value, nested objects or arrays included,
                    // so extra keys never break parsing.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; the missing-key checks run only after this, once the full
        // object has been read.
        reader.endObject()
        // The missing-key checks run in argument order, so when both "model" and "date" are absent
        // the error names model, the first one listed.
        return FirmwareMoshi(
                firmwareId = firmwareId ?: throw Util.missingProperty("firmwareId", "firmware_id",
                        reader),
                manufacturer = manufacturer ?: throw Util.missingProperty("manufacturer",
                        "manufacturer", reader),
                manufacturerId = manufacturerId ?: throw Util.missingProperty("manufacturerId",
                        "manufacturer_id", reader),
                model = model ?: throw Util.missingProperty("model", "model", reader),
                modelId = modelId ?: throw Util.missingProperty("modelId", "model_id", reader),
                firmware = firmware ?: throw Util.missingProperty("firmware", "firmware", reader),
                downloadLink = downloadLink ?: throw Util.missingProperty("downloadLink",
                        "download_link", reader),
                checksum = checksum ?: throw Util.missingProperty("checksum", "checksum", reader),
                brief = brief ?: throw Util.missingProperty("brief", "brief", reader),
                published = published ?: throw Util.missingProperty("published", "published", reader),
                date = date ?: throw Util.missingProperty("date", "date", reader)
        )
    }

    /**
     * A null value is rejected here; the adapter must be wrapped with nullSafe() for a null to be
     * written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: FirmwareMoshi?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written in this fixed order, whatever order the input had, and since every
        // property is non-null the output always has eleven keys.
        writer.beginObject()
        writer.name("firmware_id")
        stringAdapter.toJson(writer, value_.firmwareId)
        writer.name("manufacturer")
        stringAdapter.toJson(writer, value_.manufacturer)
        writer.name("manufacturer_id")
        intAdapter.toJson(writer, value_.manufacturerId)
        writer.name("model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("model_id")
        intAdapter.toJson(writer, value_.modelId)
        writer.name("firmware")
        stringAdapter.toJson(writer, value_.firmware)
        writer.name("download_link")
        stringAdapter.toJson(writer, value_.downloadLink)
        writer.name("checksum")
        stringAdapter.toJson(writer, value_.checksum)
        writer.name("brief")
        stringAdapter.toJson(writer, value_.brief)
        writer.name("published")
        booleanAdapter.toJson(writer, value_.published)
        writer.name("date")
        stringAdapter.toJson(writer, value_.date)
        writer.endObject()
    }

    /**
     * 35 is the exact length of the text built here: 20 characters of prefix, 2 parentheses and 13
     * for FirmwareMoshi.
     */
    override fun toString(): String {
        return buildString(35) {
            append("GeneratedJsonAdapter").append('(').append("FirmwareMoshi").append(')')
        }
    }
}
