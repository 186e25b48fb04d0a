/*
 * Converts SmartSweepInfo to and from a JSON object with a single rooms key, delegating the list
 * itself to an adapter for List<ScheduleRegionData>. fromJson clears mask bit 0x1 when rooms is
 * present, even with a null value, and then calls the constructor directly. Otherwise it calls the
 * default-arguments constructor, found by reflection and cached.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SmartSweepInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SmartSweepInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("rooms")

  private val roomsAdapter: JsonAdapter<List<ScheduleRegionData>> = moshi.adapter(Types.newParameterizedType(List::class.java, ScheduleRegionData::class.java), emptySet(), "rooms")

  @Volatile
  private var cachedConstructor: Constructor<SmartSweepInfo>? = null

  override fun fromJson(reader: JsonReader): SmartSweepInfo {
    reader.beginObject()
    var rooms: List<ScheduleRegionData>? = null
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          rooms = roomsAdapter.fromJson(reader)
          mask = mask and (1.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe is -1 with bit 0x1 cleared, so an empty object {} leaves mask at -1 and takes the
    // cached-constructor path.
    if (mask == 0xfffffffe.toInt()) {
      return SmartSweepInfo(
        rooms = rooms
      )
    } else {
      val localConstructor: Constructor<SmartSweepInfo>? = cachedConstructor
      // The lookup runs only while the cache is empty, and its result is stored for later parses.
      val constructor: Constructor<SmartSweepInfo> = localConstructor ?:
          SmartSweepInfo::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { cachedConstructor = it }
      return constructor.newInstance(
        rooms,
        mask,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: SmartSweepInfo?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rooms")
    roomsAdapter.toJson(writer, value.rooms)
    writer.endObject()
  }

  /**
   * Capacity 36 fits GeneratedJsonAdapter(SmartSweepInfo) exactly.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SmartSweepInfo").append(')') }
}
