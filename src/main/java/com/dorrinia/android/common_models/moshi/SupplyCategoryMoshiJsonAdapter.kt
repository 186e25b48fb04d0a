/*
 * Converts SupplyCategoryMoshi to and from a JSON object holding category_id and name. fromJson
 * collects each known key's value into a nullable local, skips unknown keys and lets a repeated
 * key overwrite the earlier value. It builds the object only after endObject. toJson writes both
 * keys in a fixed order.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SupplyCategoryMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SupplyCategoryMoshi>() {
    private val options: JsonReader.Options = JsonReader.Options.of("category_id", "name")

    private val categoryIdAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, setOf(), "categoryId")

    private val categoryNameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "categoryName")

    override fun fromJson(reader: JsonReader): SupplyCategoryMoshi {
        reader.beginObject()
        var categoryId: Int? = null
        var categoryName: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here fails at once with unexpectedNull instead of leaving
                    // categoryId unset, so the later missingProperty check fires only when the key
                    // is absent.
                    categoryId = categoryIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryId", "category_id", reader)
                }
                1 -> {
                    categoryName = categoryNameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryName", "name", reader)
                }
            }
        }
        reader.endObject()
        // Both fields are required: {"name":"a"} with no category_id throws missingProperty for
        // categoryId.
        return SupplyCategoryMoshi(
            categoryId = categoryId ?: throw Util.missingProperty("categoryId", "category_id", reader),
            categoryName = categoryName ?: throw Util.missingProperty("categoryName", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SupplyCategoryMoshi?) {
        // Takes non-null values only; a caller that needs to write null must wrap this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("category_id")
        categoryIdAdapter.toJson(writer, value_.categoryId)
        writer.name("name")
        categoryNameAdapter.toJson(writer, value_.categoryName)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SupplyCategoryMoshi)"
    }
}
