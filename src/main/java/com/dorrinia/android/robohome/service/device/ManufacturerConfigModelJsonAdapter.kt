/*
 * Converts ManufacturerConfigModel to and from a JSON object whose keys manufacturer_id,
 * manufacturer and models map to manufacturerId, manufacturerName and models. Reading walks the
 * object once, matches each key by its position in a fixed options list and hands the value to an
 * Int, String or DeviceConfigModel-array adapter taken from the Moshi instance at construction.
 * All three fields are required and non-null, and writing emits the same keys in the same order
 * through the same adapters.
 */
package com.dorrinia.android.robohome.service.device

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ManufacturerConfigModelJsonAdapter(moshi: Moshi) : JsonAdapter<ManufacturerConfigModel>() {

    /**
     * The when branches in fromJson read the indices 0, 1 and 2 from selectName, so they depend on
     * this key order.
     */
    private val options = JsonReader.Options.of("manufacturer_id", "manufacturer", "models")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "manufacturerId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "manufacturerName")
    private val modelsAdapter: JsonAdapter<Array<DeviceConfigModel>> =
        moshi.adapter(Types.arrayOf(DeviceConfigModel::class.java), emptySet(), "models")

    /**
     * A key that is present with a JSON null fails at once through unexpectedNull. A key that is
     * absent fails only after the object ends, through missingProperty. A repeated key keeps its
     * last value.
     */
    override fun fromJson(reader: JsonReader): ManufacturerConfigModel {
        var manufacturerId: Int? = null
        var manufacturerName: String? = null
        var models: Array<DeviceConfigModel>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> manufacturerId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("manufacturerId", "manufacturer_id", reader)
                1 -> manufacturerName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("manufacturerName", "manufacturer", reader)
                2 -> models = modelsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("models", "models", reader)
                -1 -> {
                    // A selectName result of -1 means the key is not in options, so both the name
                    // and its value must be consumed to keep the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ManufacturerConfigModel(
            manufacturerId ?: throw Util.missingProperty("manufacturerId", "manufacturer_id", reader),
            manufacturerName ?: throw Util.missingProperty("manufacturerName", "manufacturer", reader),
            models ?: throw Util.missingProperty("models", "models", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ManufacturerConfigModel?) {
        // A null value is rejected rather than written as JSON null, and callers that need nulls
        // use the nullSafe() wrapper named in the message.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("manufacturer_id")
        intAdapter.toJson(writer, value.manufacturerId)
        writer.name("manufacturer")
        stringAdapter.toJson(writer, value.manufacturerName)
        writer.name("models")
        modelsAdapter.toJson(writer, value.models)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(45).append("GeneratedJsonAdapter(").append("ManufacturerConfigModel").append(')')
        return sb.toString()
    }
}
