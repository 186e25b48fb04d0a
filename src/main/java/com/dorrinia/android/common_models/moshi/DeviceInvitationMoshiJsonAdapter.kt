package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Adapter to serialize and deserialize a list of device invitations.
 */
class DeviceInvitationMoshiJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceInvitationMoshi>() {

    // Defines the JSON field to map
    private val options = JsonReader.Options.of("invitations")

    // Adapter to process the list of InvitationMoshi
    private val invitationListAdapter: JsonAdapter<List<InvitationMoshi>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                InvitationMoshi::class.java
            ),
            emptySet(),
            "invitations"
        )

    /**
     * Reads a DeviceInvitationMoshi object from a JSON stream.
     *
     * @param reader JSON stream to read.
     * @return The deserialized DeviceInvitationMoshi object.
     */
    override fun fromJson(reader: JsonReader): DeviceInvitationMoshi {
        reader.beginObject()
        var invitations: List<InvitationMoshi>? = null

        // Iterate over fields in the JSON
        while (reader.hasNext()) {
            // Only "invitations" is recognised. Any other key is skipped whole, name then value,
            // so extra server fields are tolerated.
            when (reader.selectName(options)) {
                0 -> {
                    // Deserialize the list of invitations
                    invitations = invitationListAdapter.fromJson(reader)
                    // A null list fails at once with the JSON path. An empty array is accepted and
                    // yields an empty list.
                    if (invitations == null) {
                        throw Util.unexpectedNull("invitations", "invitations", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject must run before the presence check so the reader has consumed the whole
        // object.
        reader.endObject()

        // Check if invitations is null
        if (invitations == null) {
            // Reached only when the key never appeared, as a null value already threw inside the
            // loop.
            throw Util.missingProperty("invitations", "invitations", reader)
        }

        return DeviceInvitationMoshi(invitations)
    }

    /**
     * Writes a DeviceInvitationMoshi object to a JSON stream.
     *
     * @param writer JSON stream to write to.
     * @param value DeviceInvitationMoshi object to serialize. Can be null.
     */
    override fun toJson(writer: JsonWriter, value: DeviceInvitationMoshi?) {
        if (value == null) {
            // A null value is refused rather than written as JSON null. Wrap with nullSafe() to
            // allow it.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("invitations")
        invitationListAdapter.toJson(writer, value.invitations)
        writer.endObject()
    }

    /**
     * Returns the string representation of this adapter.
     *
     * @return A descriptive string for the adapter.
     */
    override fun toString(): String = buildString(43) {
        // The capacity is 21 + 21 + 1 = 43, matching
        // "GeneratedJsonAdapter(DeviceInvitationMoshi)".
        append("GeneratedJsonAdapter(").append("DeviceInvitationMoshi").append(')')
    }
}
