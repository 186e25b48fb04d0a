/*
 * Converts SupplyDetailMoshi to and from JSON. fromJson reads the five constructor fields plus an
 * optional type and rejects a JSON null for any of them. It builds the object first and sets type
 * afterwards, because type is a body property rather than a constructor parameter. toJson writes
 * all six keys, so type survives a round trip. One String adapter serves name and created, and one
 * Long adapter serves duration and usage_time.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SupplyDetailMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SupplyDetailMoshi>() {
    /**
     * Indexes 0 to 5 line up with the when branches below; type is the only key that is not
     * required.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("supply_id", "name", "duration", "usage_time", "created", "type")

    private val supplyIdAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, setOf(), "supplyId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "name")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, setOf(), "duration")

    private val supplyTypeAdapter: JsonAdapter<SupplyType> = moshi.adapter(SupplyType::class.java, setOf(), "type")

    override fun fromJson(reader: JsonReader): SupplyDetailMoshi {
        reader.beginObject()
        var supplyId: Int? = null
        var name: String? = null
        var duration: Long? = null
        var usageTime: Long? = null
        var created: String? = null
        // Stays null when the key is absent, and in that case the type computed from name is kept.
        var type: SupplyType? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    supplyId = supplyIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("supplyId", "supply_id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
                }
                3 -> {
                    usageTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("usageTime", "usage_time", reader)
                }
                4 -> {
                    created = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created", reader)
                }
                5 -> {
                    // A type key that is present must be non-null; a JSON null throws instead of
                    // falling back to the parsed value.
                    type = supplyTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                }
            }
        }
        reader.endObject()
        // Construction runs the property initializer, so result.type already equals
        // SupplyType.parse(name) before any type from the JSON is applied.
        val result = SupplyDetailMoshi(
            supplyId = supplyId ?: throw Util.missingProperty("supplyId", "supply_id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
            usageTime = usageTime ?: throw Util.missingProperty("usageTime", "usage_time", reader),
            created = created ?: throw Util.missingProperty("created", "created", reader)
        )
        // A type read from the JSON replaces the parsed one. For example, with no type key and
        // name "x", type stays SupplyType.parse("x").
        return result.apply {
            this.type = type ?: result.type
        }
    }

    override fun toJson(writer: JsonWriter, value_: SupplyDetailMoshi?) {
        // Follows the same null rule as the other adapters: wrap this adapter with nullSafe() to
        // write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("supply_id")
        supplyIdAdapter.toJson(writer, value_.supplyId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("duration")
        longAdapter.toJson(writer, value_.duration)
        writer.name("usage_time")
        longAdapter.toJson(writer, value_.usageTime)
        writer.name("created")
        stringAdapter.toJson(writer, value_.created)
        writer.name("type")
        supplyTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SupplyDetailMoshi)"
    }
}
