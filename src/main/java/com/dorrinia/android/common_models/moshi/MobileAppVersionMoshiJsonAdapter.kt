/*
 * Converts between JSON objects with snake_case keys and MobileAppVersionMoshi, following the
 * shape of a Moshi generated adapter. Both directions share the three value adapters built in the
 * constructor from the supplied Moshi. fromJson matches each key against options by index and
 * stores the value in a nullable local, and only builds the result once the object is closed.
 * toJson writes the same thirteen keys back in a fixed order. A JSON null for any key, or a key
 * left out, ends the read with the exception Util builds.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MobileAppVersionMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MobileAppVersionMoshi>() {
    /**
     * The position of each name is the index selectName returns, so the numbered branches in
     * fromJson depend on this order; for example "retired" sits at index 10 and is read into
     * retried, so adding or moving a name means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_id", "developer",
        "platform", "version_name", "version_code", "least_supported_version_name",
        "least_supported_version_code", "download_link", "checksum", "brief",
        "retired", "release_date", "create_date")

    /**
     * Shared by all ten text keys, even though the field name passed to Moshi is appId.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "appId")

    /**
     * Serves both version_code and least_supported_version_code; the primitive int type is
     * requested, which is why javaPrimitiveType is asserted non-null.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "versionCode")

    /**
     * Used only for the retired key.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "retried")

    /**
     * Keys may arrive in any order, and a repeated key overwrites the earlier value because each
     * branch simply reassigns its local.
     */
    override fun fromJson(reader: JsonReader): MobileAppVersionMoshi {
        reader.beginObject()

        // Each local stays null until its key is seen, which is how a missing key is told apart
        // after the loop; a present key is never allowed to leave a null here.
        var appId: String? = null
        var versionCode: Int? = null
        var developer: String? = null
        var platform: String? = null
        var version_name: String? = null
        var least_supported_version_name: String? = null
        var least_supported_version_code: Int? = null
        var download_link: String? = null
        var checksum: String? = null
        var brief: String? = null
        var retried: Boolean? = null
        var releaseDate: String? = null
        var createDate: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returns -1 for a key outside options without consuming it, so the
                    // name and then its whole value, nested objects included, are skipped to keep
                    // the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
                // A literal JSON null throws at once through Util.unexpectedNull, naming both the
                // Kotlin property and the JSON key; every branch below follows the same pattern.
                0 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "app_id", reader)
                1 ->
                    developer =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("developer", "developer", reader)
                2 ->
                    platform =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
                3 ->
                    version_name =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("versionName", "version_name", reader)
                4 -> versionCode =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionCode", "version_code", reader)
                5 ->
                    least_supported_version_name =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("minSupportedVersionName", "least_supported_version_name", reader)
                6 ->
                    least_supported_version_code =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("minSupportedVersionCode", "least_supported_version_code", reader)
                7 ->
                    download_link =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("downloadLink", "download_link", reader)
                8 ->
                    checksum =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("checksum", "checksum", reader)
                9 -> brief = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brief", "brief", reader)
                // The key retired fills the local retried, and the error carries both names.
                10 ->
                    retried = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("retried", "retired", reader)
                11 ->
                    releaseDate =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("releaseDate", "release_date", reader)
                12 ->
                    createDate =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createDate", "create_date", reader)
            }
        }
        // Closes the object before the required checks, so the whole object has been consumed by
        // the time a missing property is reported.
        reader.endObject()

        // Every property is required: a payload without checksum, for example, passes the loop but
        // fails here with the missing-property error for checksum.
        return MobileAppVersionMoshi(
            appId = appId ?: throw Util.missingProperty("appId", "app_id", reader),
            developer = developer ?: throw Util.missingProperty("developer", "developer", reader),
            platform = platform ?: throw Util.missingProperty("platform", "platform", reader),
            versionName = version_name ?: throw Util.missingProperty("versionName", "version_name", reader),
            versionCode = versionCode ?: throw Util.missingProperty("versionCode", "version_code", reader),
            minSupportedVersionName =
                least_supported_version_name
                    ?: throw Util.missingProperty("minSupportedVersionName", "least_supported_version_name", reader),
            minSupportedVersionCode =
                least_supported_version_code
                    ?: throw Util.missingProperty("minSupportedVersionCode", "least_supported_version_code", reader),
            downloadLink = download_link ?: throw Util.missingProperty("downloadLink", "download_link", reader),
            checksum = checksum ?: throw Util.missingProperty("checksum", "checksum", reader),
            brief = brief ?: throw Util.missingProperty("brief", "brief", reader),
            retried = retried ?: throw Util.missingProperty("retried", "retired", reader),
            releaseDate = releaseDate ?: throw Util.missingProperty("releaseDate", "release_date", reader),
            createDate = createDate ?: throw Util.missingProperty("createDate", "create_date", reader)
        )
    }

    /**
     * A null value is refused rather than written as JSON null, and keys go out in the same order
     * as options, so fromJson reads this output back into the same properties.
     */
    override fun toJson(writer: JsonWriter, value: MobileAppVersionMoshi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_id")
        stringAdapter.toJson(writer, value.appId)
        writer.name("developer")
        stringAdapter.toJson(writer, value.developer)
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("version_name")
        stringAdapter.toJson(writer, value.versionName)
        writer.name("version_code")
        intAdapter.toJson(writer, value.versionCode)
        writer.name("least_supported_version_name")
        stringAdapter.toJson(writer, value.minSupportedVersionName)
        writer.name("least_supported_version_code")
        intAdapter.toJson(writer, value.minSupportedVersionCode)
        writer.name("download_link")
        stringAdapter.toJson(writer, value.downloadLink)
        writer.name("checksum")
        stringAdapter.toJson(writer, value.checksum)
        writer.name("brief")
        stringAdapter.toJson(writer, value.brief)
        // The boolean is written under retired, matching index 10 on the read side.
        writer.name("retired")
        booleanAdapter.toJson(writer, value.retried)
        writer.name("release_date")
        stringAdapter.toJson(writer, value.releaseDate)
        writer.name("create_date")
        stringAdapter.toJson(writer, value.createDate)
        writer.endObject()
    }

    /**
     * The capacity 43 is the exact length: 21 characters for "GeneratedJsonAdapter(", 21 for
     * "MobileAppVersionMoshi" and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("MobileAppVersionMoshi")
            .append(')')
    }
}
