/*
 * Converts SupplyMoshi to and from a JSON object that holds a nested category object and a nested
 * supply object. Each nested object is read and written by the adapter Moshi returns for its type.
 * fromJson skips unknown keys, keeps the last of any repeated key and requires both keys; toJson
 * writes category, then supply.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SupplyMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SupplyMoshi>() {
    private val options: JsonReader.Options = JsonReader.Options.of("category", "supply")

    /**
     * Fetched once in the constructor and reused for every call; each nested object is parsed
     * entirely by these adapters.
     */
    private val categoryAdapter: JsonAdapter<SupplyCategoryMoshi> = moshi.adapter(SupplyCategoryMoshi::class.java, setOf(), "category")

    private val supplyAdapter: JsonAdapter<SupplyDetailMoshi> = moshi.adapter(SupplyDetailMoshi::class.java, setOf(), "supply")

    override fun fromJson(reader: JsonReader): SupplyMoshi {
        reader.beginObject()
        var category: SupplyCategoryMoshi? = null
        var supply: SupplyDetailMoshi? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for category is rejected at once; an absent key is caught later
                    // by missingProperty.
                    category = categoryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category", "category", reader)
                }
                1 -> {
                    supply = supplyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("supply", "supply", reader)
                }
            }
        }
        reader.endObject()
        // Built only after endObject, so a missing category or supply throws only after the whole
        // object has been consumed.
        return SupplyMoshi(
            category = category ?: throw Util.missingProperty("category", "category", reader),
            supply = supply ?: throw Util.missingProperty("supply", "supply", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SupplyMoshi?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("category")
        categoryAdapter.toJson(writer, value_.category)
        writer.name("supply")
        supplyAdapter.toJson(writer, value_.supply)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SupplyMoshi)"
    }
}
