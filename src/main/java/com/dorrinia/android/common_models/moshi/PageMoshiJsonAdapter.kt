/*
 * Reads and writes a page of results as a JSON object with nine keys, decoding the content list
 * through an adapter built for the given element type and the sort list through a
 * list-of-PageSortMoshi adapter. fromJson gathers each key into a nullable local, then builds the
 * PageMoshi with its plain constructor when "sort" appeared, or with a reflected constructor that
 * takes a default mask when it did not. That reflected constructor is looked up once and kept in
 * constructorRef for later calls. toJson writes all nine keys in one fixed order.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class PageMoshiJsonAdapter<T>(moshi: Moshi, types: Array<out Type>) : JsonAdapter<PageMoshi<T>>() {
  init {
    // Moshi passes the type arguments of the requested PageMoshi type, so PageMoshi<String>
    // arrives as the single type String, which contentAdapter then wraps as List<String>; any
    // other count fails here before an adapter is built.
    require(types.size == 1) {
      "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
    }
  }

  /**
   * selectName returns a name's index in this list, so the numbered when branches in fromJson
   * depend on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content", "totalElements", "last",
      "totalPages", "size", "number", "sort", "first", "numberOfElements")

  private val contentAdapter: JsonAdapter<List<T>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, types[0]), emptySet(), "content")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "totalElements")

  /**
   * Shared by both boolean keys, "last" and "first".
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isLast")

  private val sortListAdapter: JsonAdapter<List<PageSortMoshi>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PageSortMoshi::class.java),
          emptySet(), "sort")

  /**
   * Set on the first object read without "sort" and reused after that; volatile so a constructor
   * stored by one thread is seen by others.
   */
  @Volatile
  private var constructorRef: Constructor<PageMoshi<T>>? = null

  /**
   * beginObject comes first, so a top-level JSON null or array fails here instead of returning
   * null.
   */
  override fun fromJson(reader: JsonReader): PageMoshi<T>? {
    reader.beginObject()
    var content: List<T>? = null
    var totalElements: Long? = null
    var last: Boolean? = null
    var totalPages: Long? = null
    var size: Long? = null
    var number: Long? = null
    var sort: List<PageSortMoshi>? = null
    var first: Boolean? = null
    var numberOfElements: Long? = null
    // Bit 6 is cleared once "sort" has been read.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for any key except "sort" throws at once, naming the property and its key,
        // while an absent key is only reported after the loop.
        0 -> content = contentAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("content", "content", reader)
        1 -> totalElements = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("totalElements", "totalElements", reader)
        2 -> last = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("isLast", "last", reader)
        3 -> totalPages = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("totalPages", "totalPages", reader)
        4 -> size = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("size", "size", reader)
        5 -> number = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("number", "number", reader)
        6 -> {
          // Unlike the other keys, a null here is kept, so {"sort": null} still clears bit 6 and
          // leads to the plain constructor with a null sort.
          sort = sortListAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> first = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("isFirst", "first", reader)
        8 -> numberOfElements = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("numberOfElements", "numberOfElements", reader)
        else -> {
        }
      }
    }
    reader.endObject()
    // Only bit 6 can ever be cleared, so this matches exactly when "sort" was present, even with a
    // null value.
    if (mask0 == 0x40.inv()) {
      val result = PageMoshi<T>(
          content = content ?: throw Util.missingProperty("content", "content", reader),
          totalElements = totalElements
              ?: throw Util.missingProperty("totalElements", "totalElements", reader),
          isLast = last ?: throw Util.missingProperty("isLast", "last", reader),
          totalPages = totalPages ?: throw Util.missingProperty("totalPages", "totalPages", reader),
          size = size ?: throw Util.missingProperty("size", "size", reader),
          number = number ?: throw Util.missingProperty("number", "number", reader),
          sort = sort,
          isFirst = first ?: throw Util.missingProperty("isFirst", "first", reader),
          numberOfElements = numberOfElements
              ?: throw Util.missingProperty("numberOfElements", "numberOfElements", reader)
      )
      return result
    }
    // "sort" was absent: go through the synthetic constructor so its default value applies.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<PageMoshi<T>> = this.constructorRef
        ?: (PageMoshi::class.java.getDeclaredConstructor(List::class.java,
            Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
            Long::class.javaPrimitiveType, List::class.java, Boolean::class.javaPrimitiveType,
            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER) as Constructor<PageMoshi<T>>)
            .also { this.constructorRef = it }
    // mask0 is still -1 here, so every parameter with a default takes it; arguments must follow
    // PageMoshi's constructor order, with the mask and the null marker last, and absent required
    // keys still throw before newInstance runs.
    return localConstructor.newInstance(
        content ?: throw Util.missingProperty("content", "content", reader),
        totalElements ?: throw Util.missingProperty("totalElements", "totalElements", reader),
        last ?: throw Util.missingProperty("isLast", "last", reader),
        totalPages ?: throw Util.missingProperty("totalPages", "totalPages", reader),
        size ?: throw Util.missingProperty("size", "size", reader),
        number ?: throw Util.missingProperty("number", "number", reader),
        sort,
        first ?: throw Util.missingProperty("isFirst", "first", reader),
        numberOfElements
            ?: throw Util.missingProperty("numberOfElements", "numberOfElements", reader),
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  override fun toJson(writer: JsonWriter, value: PageMoshi<T>?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys go out in options order, as "last" and "first" rather than the property names isLast
    // and isFirst.
    writer.beginObject()
    writer.name("content")
    contentAdapter.toJson(writer, value.content)
    writer.name("totalElements")
    longAdapter.toJson(writer, value.totalElements)
    writer.name("last")
    booleanAdapter.toJson(writer, value.isLast)
    writer.name("totalPages")
    longAdapter.toJson(writer, value.totalPages)
    writer.name("size")
    longAdapter.toJson(writer, value.size)
    writer.name("number")
    longAdapter.toJson(writer, value.number)
    writer.name("sort")
    sortListAdapter.toJson(writer, value.sort)
    writer.name("first")
    booleanAdapter.toJson(writer, value.isFirst)
    writer.name("numberOfElements")
    longAdapter.toJson(writer, value.numberOfElements)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PageMoshi)"
}
