/*
 * Converts OAuthMoshi to and from JSON by matching keys against an option table. Values are
 * gathered into nullable locals while reading. After the object closes, the data class constructor
 * is called with named arguments. Only refresh_token may be null or absent. The transient creation
 * time is never passed, so it takes its default each time a response is decoded.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OAuthMoshiJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OAuthMoshi>() {
    /**
     * Each key's position here is the index selectName returns in fromJson, so the two must stay
     * in the same order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("access_token",
            "token_type",
            "refresh_token",
            "expires_in",
            "scope")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "accessToken")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "refreshToken")

    /**
     * The adapter is for primitive Int, which has no null value, so a JSON null under expires_in
     * is rejected by the check in fromJson.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "expiresIn")

    override fun fromJson(reader: JsonReader): OAuthMoshi {
        var accessToken: String? = null
        var tokenType: String? = null
        var refreshToken: String? = null
        // Kept nullable so that an absent expires_in can be told apart from a decoded zero before
        // the constructor call.
        var expiresIn: Int? = null
        var scope: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the last value wins. An explicit null for a required key throws at
            // once with both the property name and the JSON key.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "accessToken",
                        "access_token",
                        reader)


                }

                1 -> {
                    tokenType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tokenType",
                            "token_type",
                            reader)


                }

                2 -> {
                    // A JSON null and a missing key both leave refreshToken null, which the
                    // constructor accepts.
                    refreshToken = nullableStringAdapter.fromJson(reader)

                }

                3 -> {
                    expiresIn = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "expiresIn",
                        "expires_in",
                        reader)


                }

                4 -> {
                    scope = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scope",
                        "scope",
                        reader)


                }

            }
        }
        reader.endObject()
        // Each required field is checked only here, after the whole object is read, so any absent
        // key throws missingProperty naming the first missing one in this argument order.
        return OAuthMoshi(accessToken = accessToken ?: throw Util.missingProperty("accessToken",
            "access_token",
            reader),
            tokenType = tokenType ?: throw Util.missingProperty("tokenType", "token_type", reader),
            refreshToken = refreshToken,
            expiresIn = expiresIn ?: throw Util.missingProperty("expiresIn",
                "expires_in",
                reader),
            scope = scope ?: throw Util.missingProperty("scope", "scope", reader))
    }

    /**
     * A null value throws rather than writing JSON null; wrap the adapter with nullSafe() to allow
     * it.
     */
    override fun toJson(writer: JsonWriter, value: OAuthMoshi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("token_type")
        stringAdapter.toJson(writer, value.tokenType)
        writer.name("refresh_token")
        // Whether a null refresh token is written as "refresh_token": null or left out depends on
        // the writer's serialize-nulls setting.
        nullableStringAdapter.toJson(writer, value.refreshToken)
        writer.name("expires_in")
        intAdapter.toJson(writer, value.expiresIn)
        writer.name("scope")
        stringAdapter.toJson(writer, value.scope)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity is 21 + 10 + 1 = 32, the exact length of the appended text.
        val result = StringBuilder(32)
        result.append("GeneratedJsonAdapter(").append("OAuthMoshi").append(')')
        return result.toString()
    }
}
