/*
 * Converts MessageDeleteMoshi to and from a JSON object with the keys messages and broadcasts, and
 * both go through one shared adapter for lists of Long. fromJson records which keys it saw in a
 * bit mask, then builds the object directly or through a reflectively found constructor that takes
 * that mask. toJson writes both keys in a fixed order.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [MessageDeleteMoshi].
 */
class MessageDeleteMoshiJsonAdapter(moshi: Moshi) : JsonAdapter<MessageDeleteMoshi>() {
  private val options: JsonReader.Options = JsonReader.Options.of("messages", "broadcasts")

  private val listAdapter: JsonAdapter<List<Long>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
      emptySet(), "messages")

  /**
   * This field is volatile, so a constructor found by one thread is seen by others. Two threads
   * may both look it up, and the later write replaces an equal value.
   */
  @Volatile
  private var cachedConstructor: Constructor<MessageDeleteMoshi>? = null

  override fun fromJson(reader: JsonReader): MessageDeleteMoshi? {
    var messages: List<Long>? = null
    var broadcasts: List<Long>? = null
    // The mask starts with every bit set. Bit 0 is cleared when messages is read and bit 1 when
    // broadcasts is read, so with both keys the mask ends at 0xfffffffc (-4).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // messages
          messages = listAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // broadcasts
          broadcasts = listAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With only messages present, the mask is -2 and bit 1 is still set. That mask is passed to
    // the reflective constructor in place of the missing broadcasts value.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters were present; call the primary constructor directly.
      MessageDeleteMoshi(messages, broadcasts)
    } else {
      // Reuse the same `localConstructor` if it's been created.
      @Suppress("LocalVariableName")
      val localConstructor = cachedConstructor ?: MessageDeleteMoshi::class.java
        .getDeclaredConstructor(List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { cachedConstructor = it }
      localConstructor.newInstance(
        messages,
        broadcasts,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: MessageDeleteMoshi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("messages")
    listAdapter.toJson(writer, value.messages)
    writer.name("broadcasts")
    listAdapter.toJson(writer, value.broadcasts)
    writer.endObject()
  }

  /**
   * The capacity of 40 equals the 21 + 18 + 1 characters of the fixed text.
   */
  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("MessageDeleteMoshi").append(')')
  }
}
