/*
 * Converts between a JSON invitation object and InvitationMoshi through Moshi's streaming reader
 * and writer. fromJson matches each key against a fixed list and passes the value to a String,
 * nullable String, Int or InvitationStatus adapter. Each value waits in a local variable until the
 * object closes. Then InvitationMoshi is built, and every property except deviceName must be
 * present and non-null. toJson writes all eleven keys back in list order with the same adapters,
 * which are resolved once from the constructor's Moshi.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Fixed after construction, so a single instance can serve any number of reads and writes.
 */
class InvitationMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InvitationMoshi>() {
    /**
     * The position of each name is the number that selectName returns and that fromJson's when
     * branches on; for example "status" is index 8, so inserting a name before it would shift that
     * branch and every later one.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device_id", "device_name",
            "device_model_id", "device_manufacturer_id", "device_owner_id", "device_owner_name",
            "invitee_id", "invitee_name", "status", "created", "last_updated")

    /**
     * Shared by the eight required String properties; the name passed is just the first property
     * that uses it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "deviceId")

    /**
     * Reads the same String type as stringAdapter, but its result is declared nullable, so a JSON
     * null for device_name is kept instead of rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "deviceName")

    /**
     * Shared by modelId and manufacturerId.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "modelId")

    /**
     * Whatever adapter Moshi has registered for InvitationStatus decides how the "status" value
     * maps to and from JSON.
     */
    private val invitationStatusAdapter: JsonAdapter<InvitationStatus> =
            moshi.adapter(InvitationStatus::class.java, emptySet(), "invitationStatus")

    /**
     * Keys may arrive in any order, and a repeated key overwrites the earlier value. An explicit
     * null for any required key throws at once through Util.unexpectedNull, and a required key
     * that never appears throws through Util.missingProperty after the loop.
     */
    override fun fromJson(reader: JsonReader): InvitationMoshi {
        // A null local means "not seen yet" for required keys; for deviceName it also stands for a
        // real JSON null.
        var deviceId: String? = null
        var deviceName: String? = null
        var modelId: Int? = null
        var manufacturerId: Int? = null
        var ownerId: String? = null
        var ownerNickname: String? = null
        var inviteeId: String? = null
        var inviteeNickname: String? = null
        var invitationStatus: InvitationStatus? = null
        var created: String? = null
        var lastUpdated: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Matching keys are consumed and their index returned; a key not in options gives -1
            // and stays unread.
            when (reader.selectName(options)) {
                0 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
                            "device_id", reader)
                }
                1 -> {
                    // There is no null check here, so an explicit null, a missing key, or a later
                    // duplicate holding null all leave deviceName null.
                    deviceName = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    modelId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modelId",
                            "device_model_id", reader)
                }
                3 -> {
                    manufacturerId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("manufacturerId",
                            "device_manufacturer_id", reader)
                }
                4 -> {
                    ownerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ownerId",
                            "device_owner_id", reader)
                }
                5 -> {
                    ownerNickname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ownerNickname",
                            "device_owner_name", reader)
                }
                6 -> {
                    inviteeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inviteeId",
                            "invitee_id", reader)
                }
                7 -> {
                    inviteeNickname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inviteeNickname",
                            "invitee_name", reader)
                }
                8 -> {
                    invitationStatus = invitationStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invitationStatus",
                            "status", reader)
                }
                9 -> {
                    created = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created",
                            "created", reader)
                }
                10 -> {
                    lastUpdated = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastUpdated",
                            "last_updated", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName had to consume the pending unmatched name first; skipValue then
                    // drops the whole value, nested structures included.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace before any required-key check runs.
        reader.endObject()
        // deviceName goes through unchecked; the other checks run in argument order, so if both
        // invitee_id and created are absent the error names inviteeId.
        return InvitationMoshi(
                deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
                deviceName = deviceName,
                modelId = modelId ?: throw Util.missingProperty("modelId", "device_model_id", reader),
                manufacturerId = manufacturerId ?: throw Util.missingProperty("manufacturerId",
                        "device_manufacturer_id", reader),
                ownerId = ownerId ?: throw Util.missingProperty("ownerId", "device_owner_id", reader),
                ownerNickname = ownerNickname ?: throw Util.missingProperty("ownerNickname",
                        "device_owner_name", reader),
                inviteeId = inviteeId ?: throw Util.missingProperty("inviteeId", "invitee_id", reader),
                inviteeNickname = inviteeNickname ?: throw Util.missingProperty("inviteeNickname",
                        "invitee_name", reader),
                invitationStatus = invitationStatus ?: throw Util.missingProperty("invitationStatus",
                        "status", reader),
                created = created ?: throw Util.missingProperty("created", "created", reader),
                lastUpdated = lastUpdated ?: throw Util.missingProperty("lastUpdated", "last_updated",
                        reader)
        )
    }

    /**
     * Rejects a null value outright; wrap the adapter with nullSafe() to write JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value_: InvitationMoshi?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in this order, whatever order they were read in.
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("device_name")
        // Under the writer's default null handling, a null deviceName drops the device_name key
        // entirely, which fromJson again reads as null.
        nullableStringAdapter.toJson(writer, value_.deviceName)
        writer.name("device_model_id")
        intAdapter.toJson(writer, value_.modelId)
        writer.name("device_manufacturer_id")
        intAdapter.toJson(writer, value_.manufacturerId)
        writer.name("device_owner_id")
        stringAdapter.toJson(writer, value_.ownerId)
        writer.name("device_owner_name")
        stringAdapter.toJson(writer, value_.ownerNickname)
        writer.name("invitee_id")
        stringAdapter.toJson(writer, value_.inviteeId)
        writer.name("invitee_name")
        stringAdapter.toJson(writer, value_.inviteeNickname)
        writer.name("status")
        // Status is written by the same registered adapter that reads it, so the round trip
        // depends on that adapter's mapping.
        invitationStatusAdapter.toJson(writer, value_.invitationStatus)
        writer.name("created")
        stringAdapter.toJson(writer, value_.created)
        writer.name("last_updated")
        stringAdapter.toJson(writer, value_.lastUpdated)
        writer.endObject()
    }

    /**
     * 37 is the exact length of the result: 20 characters of prefix, 2 parentheses and 15 for
     * InvitationMoshi.
     */
    override fun toString(): String {
        return buildString(37) {
            append("GeneratedJsonAdapter").append('(').append("InvitationMoshi").append(')')
        }
    }
}
