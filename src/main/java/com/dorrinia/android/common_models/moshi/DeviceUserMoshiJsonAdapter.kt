/*
 * Converts DeviceUserMoshi to and from a JSON object by handling each field directly instead of
 * through reflection. fromJson reads keys in any order into local variables. It then builds the
 * object with the public constructor, or, when some optional keys were absent, with Kotlin's
 * synthetic defaults constructor, which it finds by reflection and caches in constructorRef.
 * toJson writes all seven keys in a fixed order using the same per-type adapters.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceUserMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceUserMoshi>() {
    /**
     * Positions in this list are the numbers selectName returns in fromJson, so the order must
     * match the when branches 0 to 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("user_id", "account",
            "display_name", "email", "phone", "icon", "owner")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "userId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "nickname")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "owner")

    @Volatile
    private var constructorRef: Constructor<DeviceUserMoshi>? = null

    override fun fromJson(reader: JsonReader): DeviceUserMoshi {
        reader.beginObject()
        var userId1: String? = null
        var account1: String? = null
        var nickname1: String? = null
        var email1: String? = null
        var phone1: String? = null
        var icon1: String? = null
        var owner1: Boolean? = null
        // Starts with every bit set. Bits 2 to 5 stand for the parameters nickname, email, phone
        // and icon, and each is cleared when its key is read, even if the JSON value is null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required key fails at once with unexpectedNull, whereas an
                    // absent required key fails after endObject with missingProperty.
                    userId1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "user_id", reader)
                }
                1 -> {
                    account1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("account",
                            "account", reader)
                }
                2 -> {
                    nickname1 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    email1 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    phone1 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    icon1 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    owner1 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("owner",
                            "owner", reader)
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFC3 is -1 with bits 2 to 5 (0x3C) cleared, so this branch runs only when all four
        // optional keys were present and no defaults are needed.
        return if (mask0 == 0xFFFFFFC3.toInt()) {
            DeviceUserMoshi(
                    userId = userId1 ?: throw Util.missingProperty("userId", "user_id", reader),
                    account = account1 ?: throw Util.missingProperty("account", "account", reader),
                    nickname = nickname1,
                    email = email1,
                    phone = phone1,
                    icon = icon1,
                    owner = owner1 ?: throw Util.missingProperty("owner", "owner", reader)
                )
        } else {
            // The lookup lists the seven property types, followed by the Int mask and the marker
            // type that Kotlin's defaults constructor takes.
            val localConstructor: Constructor<DeviceUserMoshi> = this.constructorRef ?:
                    DeviceUserMoshi::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Example: if only email among the optional keys was read, mask0 is 0xFFFFFFF7. The
            // bits for nickname, phone and icon remain set, so this constructor gives them their
            // default null, and the trailing null fills the marker slot.
            localConstructor.newInstance(
                    userId1 ?: throw Util.missingProperty("userId", "user_id", reader),
                    account1 ?: throw Util.missingProperty("account", "account", reader),
                    nickname1,
                    email1,
                    phone1,
                    icon1,
                    owner1 ?: throw Util.missingProperty("owner", "owner", reader),
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeviceUserMoshi?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("account")
        stringAdapter.toJson(writer, value_.account)
        writer.name("display_name")
        // Optional properties are written even when null. Whether the null name-value pair appears
        // in the output depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.nickname)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("owner")
        booleanAdapter.toJson(writer, value_.owner)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"DeviceUserMoshi"})"
    }
}
