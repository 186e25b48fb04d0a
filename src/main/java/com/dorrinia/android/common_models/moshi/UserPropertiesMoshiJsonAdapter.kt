/*
 * Converts UserPropertiesMoshi to and from a JSON object with one key, using the same
 * presence-mask scheme as UserMoshiJsonAdapter. Reading the key clears bit 0. A full mask picks
 * the primary constructor, and otherwise a lazily cached reflective constructor applies the
 * default.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "UNUSED_PARAMETER")
class UserPropertiesMoshiJsonAdapter(moshi: Moshi) : JsonAdapter<UserPropertiesMoshi>() {
  private val options: JsonReader.Options = JsonReader.Options.of("alexa_refreash_token")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "alexaRefreshToken")

  @Volatile
  private var constructorRef: Constructor<UserPropertiesMoshi>? = null

  override fun fromJson(reader: JsonReader): UserPropertiesMoshi {
    var alexaRefreshToken: String? = null
    // All bits start set, and only bit 0 is used, for the single parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          alexaRefreshToken = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reading the key clears bit 0 and gives 0xfffffffe. If the key was absent, the mask stays -1
    // and the constructor below applies the default of null.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters were read, so the primary constructor can be used directly.
      return UserPropertiesMoshi(
          alexaRefreshToken = alexaRefreshToken
      )
    }
    // Missing parameters fall back to their defaults through the synthetic constructor.
    val localConstructor: Constructor<UserPropertiesMoshi> = this.constructorRef
        ?: UserPropertiesMoshi::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // Passes the value, the mask and null for the marker. With bit 0 set, the passed null is
    // ignored in favour of the default.
    return localConstructor.newInstance(
        alexaRefreshToken,
        mask0,
        null
    )
  }

  /**
   * Writes the single key from the property. A null object is refused, as in UserMoshiJsonAdapter.
   */
  override fun toJson(writer: JsonWriter, value: UserPropertiesMoshi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("alexa_refreash_token")
    stringAdapter.toJson(writer, value.alexaRefreshToken)
    writer.endObject()
  }

  /**
   * The capacity is 21 + 19 + 1 = 41, the exact length of the result.
   */
  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("UserPropertiesMoshi").append(')')
  }
}
