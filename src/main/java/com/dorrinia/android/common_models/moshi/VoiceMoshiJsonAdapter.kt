/*
 * Converts VoiceMoshi to and from a single JSON object. A prebuilt table of key names is matched
 * against the reader, and the index it returns selects a branch in fromJson. Delegate adapters
 * taken from the injected Moshi convert each value. fromJson keeps each field in a nullable local.
 * It rejects explicit nulls for required fields while reading and rejects absent required fields
 * once the object closes. toJson writes all fifteen keys in the same fixed order.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VoiceMoshiJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VoiceMoshi>() {
    /**
     * The position of each key here is the index selectName returns, so the numbers in fromJson's
     * when must stay in step with it. Inserting a key in the middle would shift every later
     * branch. A key not in this list yields -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "voice_id",
            "voice_name",
            "description",
            "checksum",
            "size",
            "gender",
            "language",
            "model_id",
            "model_name",
            "manufacturer_id",
            "manufacturer_name",
            "version",
            "properties",
            "created",
            "last_updated",
        )

    /**
     * The third argument gives Moshi a field name for its messages. This one adapter is shared by
     * every required string field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "voiceId")

    /**
     * Same String type as stringAdapter, kept separate so description is assigned without the null
     * check the required fields get.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")

    /**
     * Int::class.javaPrimitiveType is non-null for Int, so the !! here cannot throw.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "size")

    /**
     * Unlike the required fields, its result is assigned to properties with no null check.
     */
    private val propertiesAdapter: JsonAdapter<DeviceVoicePropertiesMoshi> =
        moshi.adapter(DeviceVoicePropertiesMoshi::class.java, emptySet(), "properties")

    /**
     * Keys may arrive in any order. If a key repeats, the later value wins because each branch
     * just reassigns its local. Example: {"voice_id":"a","size":null} throws unexpectedNull for
     * size inside the loop, before the check that would report the other missing fields.
     */
    override fun fromJson(reader: JsonReader): VoiceMoshi {
        reader.beginObject()

        // Null after the loop is the only sign that a required key never appeared. For description
        // and properties, an absent key and an explicit JSON null end up the same.
        var voiceId: String? = null
        var voiceName: String? = null
        var description: String? = null
        var checksum: String? = null
        var size: Int? = null
        var gender: String? = null
        var language: String? = null
        var modelId: Int? = null
        var modelName: String? = null
        var manufacturerId: Int? = null
        var manufacturerName: String? = null
        var version: Int? = null
        var properties: DeviceVoicePropertiesMoshi? = null
        var created: String? = null
        var lastUpdated: String? = null

        while (reader.hasNext()) {
            // selectName consumes a matched name and returns its index in options.
            when (reader.selectName(options)) {
                // The elvis throw turns an explicit JSON null into a JsonDataException that names
                // both the Kotlin property and the JSON key.
                0 -> voiceId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voiceId", "voice_id", reader)
                1 -> voiceName =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voiceName", "voice_name", reader)
                // No elvis here because description may be null.
                2 -> description = nullableStringAdapter.fromJson(reader)
                3 -> checksum =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("checksum", "checksum", reader)
                4 -> size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
                5 -> gender = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gender", "gender", reader)
                6 -> language =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language", reader)
                7 -> modelId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modelId", "model_id", reader)
                8 -> modelName =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modelName", "model_name", reader)
                9 -> manufacturerId =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "manufacturerId",
                        "manufacturer_id",
                        reader,
                    )
                10 -> manufacturerName =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "manufacturerName",
                        "manufacturer_name",
                        reader,
                    )
                11 -> version =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
                // Left null when the key is absent.
                12 -> properties = propertiesAdapter.fromJson(reader)
                13 -> created =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created", reader)
                14 -> lastUpdated =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "lastUpdated",
                        "last_updated",
                        reader,
                    )
                -1 -> {
                    // On -1 the name was not consumed, so skipName must run before skipValue.
                    // skipValue discards the whole value, including nested objects, so unknown
                    // keys do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Requires the closing brace. It runs before the presence checks, so a structural error
        // surfaces first.
        reader.endObject()

        // Arguments are evaluated in order, so only the first absent required field in this list
        // is reported. description and properties pass through as null.
        return VoiceMoshi(
            voiceId = voiceId ?: throw Util.missingProperty("voiceId", "voice_id", reader),
            voiceName = voiceName ?: throw Util.missingProperty("voiceName", "voice_name", reader),
            description = description,
            checksum = checksum ?: throw Util.missingProperty("checksum", "checksum", reader),
            size = size ?: throw Util.missingProperty("size", "size", reader),
            gender = gender ?: throw Util.missingProperty("gender", "gender", reader),
            language = language ?: throw Util.missingProperty("language", "language", reader),
            modelId = modelId ?: throw Util.missingProperty("modelId", "model_id", reader),
            modelName = modelName ?: throw Util.missingProperty("modelName", "model_name", reader),
            manufacturerId =
                manufacturerId ?: throw Util.missingProperty("manufacturerId", "manufacturer_id", reader),
            manufacturerName =
                manufacturerName ?: throw Util.missingProperty(
                    "manufacturerName",
                    "manufacturer_name",
                    reader,
                ),
            version = version ?: throw Util.missingProperty("version", "version", reader),
            properties = properties,
            created = created ?: throw Util.missingProperty("created", "created", reader),
            lastUpdated = lastUpdated ?: throw Util.missingProperty("lastUpdated", "last_updated", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: VoiceMoshi?,
    ) {
        // A top-level null is refused, and the message names nullSafe() as the wrapper to use.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in the same order as options, and description and properties are
        // written even when null.
        writer.beginObject()
        writer.name("voice_id")
        stringAdapter.toJson(writer, value.voiceId)
        writer.name("voice_name")
        stringAdapter.toJson(writer, value.voiceName)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("checksum")
        stringAdapter.toJson(writer, value.checksum)
        writer.name("size")
        intAdapter.toJson(writer, value.size)
        writer.name("gender")
        stringAdapter.toJson(writer, value.gender)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("model_id")
        intAdapter.toJson(writer, value.modelId)
        writer.name("model_name")
        stringAdapter.toJson(writer, value.modelName)
        writer.name("manufacturer_id")
        intAdapter.toJson(writer, value.manufacturerId)
        writer.name("manufacturer_name")
        stringAdapter.toJson(writer, value.manufacturerName)
        writer.name("version")
        intAdapter.toJson(writer, value.version)
        writer.name("properties")
        propertiesAdapter.toJson(writer, value.properties)
        writer.name("created")
        stringAdapter.toJson(writer, value.created)
        writer.name("last_updated")
        stringAdapter.toJson(writer, value.lastUpdated)
        writer.endObject()
    }

    /**
     * Used only as a readable label, for example in debugging output. The 32 is the builder's
     * starting capacity.
     */
    override fun toString(): String =
        buildString(32) {
            append("GeneratedJsonAdapter(").append("VoiceMoshi").append(')')
        }
}
