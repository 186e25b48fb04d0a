/*
 * Converts TrialDeviceStatusMoshi to and from JSON objects with Moshi, mapping snake_case keys to
 * constructor arguments. fromJson matches each key against a fixed options list and hands its
 * value to one of the per-type adapters built when this adapter is created. Alongside the values
 * it keeps a bit mask recording whether the defaulted isTrial argument was supplied. If it was,
 * the plain constructor is called; otherwise a reflective constructor that takes the mask is
 * looked up once, cached and used, so the class's own default for isTrial applies. toJson writes
 * all five keys in a fixed order.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TrialDeviceStatusMoshiJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrialDeviceStatusMoshi>() {
    /**
     * The order here must match the branches in fromJson: selectName returns 0 for
     * "is_device_user" up to 4 for "authorities", and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "is_device_user",
        "is_trial",
        "is_expired",
        "expiration",
        "authorities"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(), "isDeviceUser"
    )
    /**
     * Using the object Boolean type lets is_trial accept a JSON null, which is kept as null rather
     * than rejected.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(), "isTrial"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "expiration"
    )
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        ),
        emptySet(), "authorities"
    )

    override fun toString(): String {
        return ("GeneratedJsonAdapter(" + "TrialDeviceStatusMoshi" + ')')
    }

    /**
     * Volatile so a constructor found on one thread is seen by others; if two threads race, the
     * lookup just runs twice and either result works.
     */
    @Volatile
    private var constructorRef: Constructor<TrialDeviceStatusMoshi>? = null

    override fun fromJson(reader: JsonReader): TrialDeviceStatusMoshi {
        var isDeviceUser: Boolean? = null
        var isTrial: Boolean? = null
        var isExpired: Boolean? = null
        var expiration: String? = null
        var authorities: List<String>? = null
        // All bits start set (-1); only bit 1, for isTrial, is ever cleared, and a set bit tells
        // the mask-taking constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values instead of failing the
                    // parse.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> { // isDeviceUser
                    // An explicit JSON null for a required field throws here, while a key that
                    // never appears is reported after the loop; if a key repeats, the last value
                    // wins.
                    isDeviceUser = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "isDeviceUser", "is_device_user", reader
                        )
                }

                1 -> { // isTrial
                    isTrial = nullableBooleanAdapter.fromJson(reader)
                    // Clears bit 1: -1 and 0xFFFFFFFD gives 0xFFFFFFFD, which is -3 as an Int.
                    mask0 = (mask0 and 0xFFFFFFFD.toInt())
                }

                2 -> { // isExpired
                    isExpired = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "isExpired", "is_expired", reader
                        )
                }

                3 -> { // expiration
                    expiration = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "expiration", "expiration", reader
                        )
                }

                4 -> { // authorities
                    authorities = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "authorities", "authorities", reader
                        )
                }
            }
        }
        reader.endObject()

        // This holds only when is_trial was read, so every argument is known and the ordinary
        // constructor can be used without reflection.
        if (mask0 == 0xFFFFFFFD.toInt()) {
            return TrialDeviceStatusMoshi(
                isDeviceUser = isDeviceUser
                    ?: throw Util.missingProperty(
                        "isDeviceUser",
                        "is_device_user", reader
                    ),
                isTrial = isTrial,
                isExpired = isExpired
                    ?: throw Util.missingProperty(
                        "isExpired",
                        "is_expired", reader
                    ),
                expiration = expiration
                    ?: throw Util.missingProperty(
                        "expiration", "expiration",
                        reader
                    ),
                authorities = authorities
                    ?: throw Util.missingProperty(
                        "authorities", "authorities",
                        reader
                    )
            )
        } else {
            // Defaults are applied through the synthetic constructor taking the mask
            val localConstructor: Constructor<TrialDeviceStatusMoshi> = this.constructorRef
                ?: TrialDeviceStatusMoshi::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType,
                    Boolean::class.javaPrimitiveType, String::class.java,
                    List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { this.constructorRef = it }
            // Here the mask is still -1, so bit 1 is set and the constructor computes isTrial's
            // default, ignoring the null passed for it; the final null fills the marker parameter.
            return localConstructor.newInstance(
                isDeviceUser
                    ?: throw Util.missingProperty(
                        "isDeviceUser",
                        "is_device_user", reader
                    ),
                isTrial,
                isExpired
                    ?: throw Util.missingProperty(
                        "isExpired",
                        "is_expired", reader
                    ),
                expiration
                    ?: throw Util.missingProperty(
                        "expiration", "expiration",
                        reader
                    ),
                authorities
                    ?: throw Util.missingProperty(
                        "authorities", "authorities",
                        reader
                    ),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TrialDeviceStatusMoshi?) {
        // Null input is rejected outright; wrapping the adapter with nullSafe is what handles
        // nullable values.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Keys are written in the same order as the options list, and each value goes through the
        // adapter that reads it.
        writer.beginObject()
        writer.name("is_device_user")
        booleanAdapter.toJson(writer, value_.isDeviceUser)
        writer.name("is_trial")
        nullableBooleanAdapter.toJson(writer, value_.isTrial)
        writer.name("is_expired")
        booleanAdapter.toJson(writer, value_.isExpired)
        writer.name("expiration")
        stringAdapter.toJson(writer, value_.expiration)
        writer.name("authorities")
        listOfStringAdapter.toJson(writer, value_.authorities)
        writer.endObject()
    }
}
