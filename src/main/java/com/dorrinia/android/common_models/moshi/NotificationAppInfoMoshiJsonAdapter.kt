/*
 * Converts NotificationAppInfoMoshi to and from a JSON object with snake_case keys, handing each
 * value to a String adapter obtained from the supplied Moshi. fromJson matches keys against a
 * fixed option table and collects values in locals. A bitmask records whether platform and source
 * were seen. After the object closes, it calls the primary constructor directly or goes through a
 * reflectively found default-argument constructor, which is cached in a volatile field. toJson
 * writes all six keys in a fixed order.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationAppInfoMoshiJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NotificationAppInfoMoshi>() {
    /**
     * The position of each key here is the index that selectName returns, so the branch numbers in
     * fromJson must follow this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("user_id", "device_token", "app_name", "language", "platform",
            "source")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "userId")

    /**
     * Only language is read and written through this adapter, so it is the one property that may
     * be null or absent without an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "language")


    /**
     * Looked up lazily on the first decode that lacks platform or source, then reused. Concurrent
     * first calls may each look it up and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<NotificationAppInfoMoshi>? =
        null

    override fun fromJson(reader: JsonReader): NotificationAppInfoMoshi {
        var userId: String? = null
        var deviceToken: String? = null
        var appName: String? = null
        var language: String? = null
        var platform: String? = null
        var source: String? = null
        // Starts with all bits set. Bit 0x10 stands for platform and bit 0x20 for source, matching
        // their parameter positions 4 and 5. A bit still set means that property was absent.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {

            // If a key appears twice, the later value overwrites the earlier one. An explicit null
            // for a required key throws at once, naming both the Kotlin property and the JSON key.
            when (reader.selectName(options)) {
                -1 -> {

                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "user_id",
                        reader)

                }
                1 -> {
                    deviceToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceToken",
                            "device_token",
                            reader)


                }
                2 -> {
                    appName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appName",
                            "app_name",
                            reader)


                }
                3 -> {
                    // No mask bit is cleared here, so a missing language and a JSON null both end
                    // up as null.
                    language = nullableStringAdapter.fromJson(reader)


                }
                4 -> {
                    platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                        "platform",
                        reader)

                    // Clearing the bit tells the default-argument constructor to use the decoded
                    // platform rather than its declared default.
                    mask = mask and 0x10.inv()


                }
                5 -> {
                    source = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source",
                        "source",
                        reader)

                    mask = mask and 0x20.inv()


                }
            }
        }
        // Required properties are checked only after the object closes, so a missing user_id,
        // device_token or app_name throws missingProperty rather than unexpectedNull.
        reader.endObject()
        // Both defaulted properties (platform, source) were present
        if (mask == -49) {
            // Worked value: -1 with 0x10 and 0x20 cleared is -1 - 48 = -49, so only that exact
            // value skips reflection.
            @Suppress("UNCHECKED_CAST")
            return com.dorrinia.android.common_models.moshi.NotificationAppInfoMoshi(
                userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
                deviceToken = deviceToken ?: throw Util.missingProperty("deviceToken",
                    "device_token",
                    reader),
                appName = appName ?: throw Util.missingProperty("appName", "app_name", reader),
                language = language,
                platform = platform as String,
                source = source as String
            )
        } else {
            // The signature is the six String parameters, followed by the Int mask and the marker
            // type that Kotlin adds to default-argument constructors.
            val localConstructor: Constructor<NotificationAppInfoMoshi> =
                this.constructorRef ?:
                NotificationAppInfoMoshi::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType ?: Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // For example, with source missing, the mask is -17 and bit 0x20 is still set, so the
            // constructor substitutes the default for the null source passed here. The trailing
            // null fills the marker parameter.
            return localConstructor.newInstance(
                userId ?: throw Util.missingProperty("userId", "user_id", reader),
                deviceToken ?: throw Util.missingProperty("deviceToken", "device_token", reader),
                appName ?: throw Util.missingProperty("appName", "app_name", reader),
                language,
                platform,
                source,
                mask,
                null
            )
        }

    }

    /**
     * A null value throws instead of writing JSON null; callers needing that must wrap the adapter
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: NotificationAppInfoMoshi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)

        writer.name("device_token")
        stringAdapter.toJson(writer, value.deviceToken)

        writer.name("app_name")
        stringAdapter.toJson(writer, value.appName)

        writer.name("language")
        // Whether a null language is written as "language": null or dropped depends on the
        // writer's serialize-nulls setting.
        nullableStringAdapter.toJson(writer, value.language)

        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)

        writer.name("source")
        stringAdapter.toJson(writer, value.source)

        writer.endObject()
    }

    override fun toString(): String {
        // The capacity is 21 + 24 + 1 = 46, the exact length of the three appended pieces.
        val result = StringBuilder(46)
        result.append("GeneratedJsonAdapter(").append("NotificationAppInfoMoshi").append(')')
        return result.toString()
    }
}
