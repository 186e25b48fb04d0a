/*
 * Converts TrialDeviceConfigMoshi to and from a JSON object using Moshi's streaming reader and
 * writer. It reads each value through one of two delegate adapters obtained from the Moshi
 * instance. A bitmask records which of the five keys appeared, and that mask chooses between the
 * plain constructor and a cached reflective constructor that fills in absent fields with their
 * declared defaults.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TrialDeviceConfigMoshiJsonAdapter(
        moshi: Moshi
) : JsonAdapter<TrialDeviceConfigMoshi>() {
  /**
   * The key order fixes the indices 0 to 4 that selectName returns to the when in fromJson, so
   * reordering one without the other puts values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("authorities",
      "max_trial_users", "start_minute_of_day", "end_minute_of_day",
      "expiration_in_minutes")

  private val authoritiesAdapter: JsonAdapter<List<TrialAuthority>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, TrialAuthority::class.java),
      emptySet(), "authorities")

  /**
   * One adapter serves all four Int fields and turns a JSON null into a Kotlin null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "maxTrialUsers")

  /**
   * Kotlin's defaults constructor is looked up on first need and then kept; it is volatile so
   * other threads see the stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<TrialDeviceConfigMoshi>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("TrialDeviceConfigMoshi").append(')')
  }

  override fun fromJson(reader: JsonReader): TrialDeviceConfigMoshi {
      var authorities: List<TrialAuthority>? = null
      var maxTrialUsers: Int? = null
      var startMinuteOfDay: Int? = null
      var endMinuteOfDay: Int? = null
      var expirationInMinutes: Int? = null
      // Every bit starts set, and the defaults constructor reads a set bit as "use this
      // parameter's default"; each field read clears its own bit.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(this.options)) {
              0 -> {
                  authorities = this.authoritiesAdapter.fromJson(reader)
                  mask0 = mask0 and 0x00000001.inv()
              }
              1 -> {
                  maxTrialUsers = this.nullableIntAdapter.fromJson(reader)
                  mask0 = mask0 and 0x00000002.inv()
              }
              2 -> {
                  startMinuteOfDay = this.nullableIntAdapter.fromJson(reader)
                  mask0 = mask0 and 0x00000004.inv()
              }
              3 -> {
                  endMinuteOfDay = this.nullableIntAdapter.fromJson(reader)
                  mask0 = mask0 and 0x00000008.inv()
              }
              4 -> {
                  expirationInMinutes = this.nullableIntAdapter.fromJson(reader)
                  mask0 = mask0 and 0x00000010.inv()
              }
              -1 -> {
                  // Keys outside the option table make selectName return -1, and their name and
                  // value are discarded.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      // The mask matches only when all five keys were present. For example, JSON holding just
      // authorities and max_trial_users leaves mask0 at 0xfffffffc, so the reflective path runs
      // and the other three fields take their null defaults.
      if (mask0 == 0xffffffe0.toInt()) {
          return TrialDeviceConfigMoshi(
              authorities = authorities,
              maxTrialUsers = maxTrialUsers,
              startMinuteOfDay = startMinuteOfDay,
              endMinuteOfDay = endMinuteOfDay,
              expirationInMinutes = expirationInMinutes
          )
      }
      val localConstructor: Constructor<TrialDeviceConfigMoshi> = this.constructorRef ?:
              TrialDeviceConfigMoshi::class.java.getDeclaredConstructor(List::class.java,
                  Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                  Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                      .also { this.constructorRef = it }
      return localConstructor.newInstance(
          authorities,
          maxTrialUsers,
          startMinuteOfDay,
          endMinuteOfDay,
          expirationInMinutes,
          mask0,
          null
      )
  }

  override fun toJson(writer: JsonWriter, value: TrialDeviceConfigMoshi?) {
      // Nullable values must go through nullSafe() instead.
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      // All five names are written on every call; a null field goes out as a JSON null, which the
      // writer may drop unless it serializes nulls.
      writer.beginObject()
      writer.name("authorities")
      this.authoritiesAdapter.toJson(writer, value.authorities)
      writer.name("max_trial_users")
      this.nullableIntAdapter.toJson(writer, value.maxTrialUsers)
      writer.name("start_minute_of_day")
      this.nullableIntAdapter.toJson(writer, value.startMinuteOfDay)
      writer.name("end_minute_of_day")
      this.nullableIntAdapter.toJson(writer, value.endMinuteOfDay)
      writer.name("expiration_in_minutes")
      this.nullableIntAdapter.toJson(writer, value.expirationInMinutes)
      writer.endObject()
  }
}
