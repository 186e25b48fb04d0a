/*
 * Reads and writes MessageReadMoshi as a JSON object holding read and unread lists of Long ids,
 * and both go through one list adapter obtained from Moshi. fromJson tracks which keys are present
 * in a bit mask, so absent keys fall back to the class defaults, which are null. toJson writes
 * both keys every time.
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
 * [MessageReadMoshi] 의 JSON 어댑터.
 */
class MessageReadMoshiJsonAdapter(moshi: Moshi) : JsonAdapter<MessageReadMoshi>() {
  private val options: JsonReader.Options = JsonReader.Options.of("read", "unread")

  private val listAdapter: JsonAdapter<List<Long>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType), emptySet(),
      "read")

  /**
   * The constructor is looked up once through reflection and reused by later calls. Volatile makes
   * the stored reference visible across threads.
   */
  @Volatile
  private var cachedConstructor: Constructor<MessageReadMoshi>? = null

  override fun fromJson(reader: JsonReader): MessageReadMoshi? {
    var read: List<Long>? = null
    var unread: List<Long>? = null
    // Bit 0 stands for read and bit 1 for unread. Each bit is cleared when its key is met, and -4
    // means both keys were seen.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // read
          read = listAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // unread
          unread = listAdapter.fromJson(reader)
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
    // If only read arrived, the mask stays at -2. The default-taking constructor is then called,
    // and unread takes its default of null.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters were present; call the primary constructor directly.
      MessageReadMoshi(read, unread)
    } else {
      // Reuse the same `localConstructor` if it's been created.
      @Suppress("LocalVariableName")
      val localConstructor = cachedConstructor ?: MessageReadMoshi::class.java
        .getDeclaredConstructor(List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { cachedConstructor = it }
      localConstructor.newInstance(
        read,
        unread,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: MessageReadMoshi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("read")
    listAdapter.toJson(writer, value.read)
    writer.name("unread")
    listAdapter.toJson(writer, value.unread)
    writer.endObject()
  }

  /**
   * 38 is the exact length: 21 for the prefix, 16 for the class name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(").append("MessageReadMoshi").append(')')
  }
}
