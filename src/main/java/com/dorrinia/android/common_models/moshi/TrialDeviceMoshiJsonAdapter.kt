/*
 * Converts TrialDeviceMoshi to and from a JSON object with snake_case keys. fromJson matches each
 * name against options and stores the value in a nullable local for each field. It rejects JSON
 * null in every field except properties. Then it calls either the primary constructor or, when no
 * properties key appeared, a defaults constructor found by reflection and cached in
 * constructorRef. toJson writes all fifteen keys in a fixed order through the same shared
 * adapters.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("NAME_SHADOWING", "unused")
@OptIn(ExperimentalStdlibApi::class)
public class TrialDeviceMoshiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TrialDeviceMoshi>() {
  /**
   * The order matters because selectName returns the position of the matched name, and the when
   * branches in fromJson are keyed by these positions. Any insertion or reordering here must be
   * mirrored there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_id",
      "device_name", "manufacturer", "manufacturer_id", "model", "model_id", "owner_id",
      "owner_display_name", "properties", "authorities", "max_trial_users", "current_trial_users",
      "start_minute_of_day", "end_minute_of_day", "expiration_in_minutes")

  /**
   * One adapter serves every String field; the third argument only names a property for Moshi's
   * reporting.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  /**
   * This adapter is shared by all seven Int fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "manufacturerId")

  /**
   * Only properties is typed nullable, and fromJson assigns this adapter's result without a null
   * check.
   */
  private val propertiesAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "properties")

  private val authoritiesAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "authorities")

  @Volatile
  private var constructorRef: Constructor<TrialDeviceMoshi>? = null

  /**
   * This is a fixed label; 38 is only the starting buffer capacity.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TrialDeviceMoshi").append(')') }

  /**
   * Each key seen overwrites its local, so with duplicate keys the last value wins. A missing key
   * is only detected after the whole object has been read, while a JSON null is rejected as soon
   * as it is read.
   */
  override fun fromJson(reader: JsonReader): TrialDeviceMoshi {
    var deviceId: String? = null
    var deviceName: String? = null
    var manufacturer: String? = null
    var manufacturerId: Int? = null
    var model: String? = null
    var modelId: Int? = null
    var ownerId: String? = null
    var ownerNickname: String? = null
    var properties: Map<String, String>? = null
    var authorities: List<String>? = null
    var maxTrialUsers: Int? = null
    var currentTrialUsers: Int? = null
    var startMinuteOfDay: Int? = null
    var endMinuteOfDay: Int? = null
    var expirationInMinutes: Int? = null
    // Bit i stands for constructor parameter i, and a set bit asks the Kotlin defaults constructor
    // to use that parameter's default. Starting at -1 sets every bit, and only bit 8 (properties,
    // 0x100) is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws unexpectedNull immediately, naming both the property and its JSON
        // key.
        0 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
            "device_id", reader)
        1 -> deviceName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceName",
            "device_name", reader)
        2 -> manufacturer = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("manufacturer", "manufacturer", reader)
        3 -> manufacturerId = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("manufacturerId", "manufacturer_id", reader)
        4 -> model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model",
            reader)
        5 -> modelId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modelId",
            "model_id", reader)
        6 -> ownerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ownerId",
            "owner_id", reader)
        7 -> ownerNickname = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("ownerNickname", "owner_display_name", reader)
        // Example: {"properties": null} leaves properties null but clears bit 8, so null is passed
        // explicitly instead of the declared default.
        8 -> {
          properties = propertiesAdapter.fromJson(reader)
          // `properties` is null whenever a JSON null is encountered, so track
          // JSON null values using a mask instead.
          mask0 = mask0 and 0x100.inv()
        }
        9 -> authorities = authoritiesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authorities",
            "authorities", reader)
        10 -> maxTrialUsers = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxTrialUsers",
            "max_trial_users", reader)
        11 -> currentTrialUsers = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("currentTrialUsers", "current_trial_users", reader)
        12 -> startMinuteOfDay = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("startMinuteOfDay", "start_minute_of_day", reader)
        13 -> endMinuteOfDay = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("endMinuteOfDay", "end_minute_of_day", reader)
        14 -> expirationInMinutes = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("expirationInMinutes", "expiration_in_minutes", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also discards nested objects or arrays under an unknown name.
          reader.skipValue()
        }
      }
    }
    // The closing brace is consumed before any presence checks, so a missing required key surfaces
    // only here, after the object ends.
    reader.endObject()
    // 0xfffffeff is -1 with only bit 8 cleared, which holds exactly when a properties key was
    // read. Each remaining required field is still checked for presence in the arguments below.
    if (mask0 == 0xfffffeff.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return TrialDeviceMoshi(
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
        deviceName = deviceName ?: throw Util.missingProperty("deviceName", "device_name", reader),
        manufacturer = manufacturer ?: throw Util.missingProperty("manufacturer", "manufacturer",
            reader),
        manufacturerId = manufacturerId ?: throw Util.missingProperty("manufacturerId",
            "manufacturer_id", reader),
        model = model ?: throw Util.missingProperty("model", "model", reader),
        modelId = modelId ?: throw Util.missingProperty("modelId", "model_id", reader),
        ownerId = ownerId ?: throw Util.missingProperty("ownerId", "owner_id", reader),
        ownerNickname = ownerNickname ?: throw Util.missingProperty("ownerNickname",
            "owner_display_name", reader),
        properties = properties,
        authorities = authorities ?: throw Util.missingProperty("authorities", "authorities",
            reader),
        maxTrialUsers = maxTrialUsers ?: throw Util.missingProperty("maxTrialUsers",
            "max_trial_users", reader),
        currentTrialUsers = currentTrialUsers ?: throw Util.missingProperty("currentTrialUsers",
            "current_trial_users", reader),
        startMinuteOfDay = startMinuteOfDay ?: throw Util.missingProperty("startMinuteOfDay",
            "start_minute_of_day", reader),
        endMinuteOfDay = endMinuteOfDay ?: throw Util.missingProperty("endMinuteOfDay",
            "end_minute_of_day", reader),
        expirationInMinutes = expirationInMinutes ?: throw
            Util.missingProperty("expirationInMinutes", "expiration_in_minutes", reader)
      )
    }

    // Some defaults are still in use, so go through the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST", "RedundantSuppression")
    var localConstructor: Constructor<TrialDeviceMoshi>? = this.constructorRef
    // The lookup happens only on the first call that takes this path.
    if (localConstructor == null) {
      // The argument types must match the declaration exactly: the fifteen field types, then an
      // int for the mask and the marker type. The Int fields use the primitive int class, so they
      // match the non-null Int parameters.
      localConstructor = TrialDeviceMoshi::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, String::class.java, String::class.java, Map::class.java,
          List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      // The constructor is stored for later calls; this is the only place constructorRef is
      // written.
      this.constructorRef = localConstructor
    }
    // mask0 here still has bit 8 set, so properties (null at this point) is replaced by its
    // default. Example: a JSON object that lacks a properties key comes through this path, while
    // any missing required key throws before the constructor runs.
    return localConstructor.newInstance(
        deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
        deviceName ?: throw Util.missingProperty("deviceName", "device_name", reader),
        manufacturer ?: throw Util.missingProperty("manufacturer", "manufacturer", reader),
        manufacturerId ?: throw Util.missingProperty("manufacturerId", "manufacturer_id", reader),
        model ?: throw Util.missingProperty("model", "model", reader),
        modelId ?: throw Util.missingProperty("modelId", "model_id", reader),
        ownerId ?: throw Util.missingProperty("ownerId", "owner_id", reader),
        ownerNickname ?: throw Util.missingProperty("ownerNickname", "owner_display_name", reader),
        properties,
        authorities ?: throw Util.missingProperty("authorities", "authorities", reader),
        maxTrialUsers ?: throw Util.missingProperty("maxTrialUsers", "max_trial_users", reader),
        currentTrialUsers ?: throw Util.missingProperty("currentTrialUsers",
            "current_trial_users", reader),
        startMinuteOfDay ?: throw Util.missingProperty("startMinuteOfDay", "start_minute_of_day",
            reader),
        endMinuteOfDay ?: throw Util.missingProperty("endMinuteOfDay", "end_minute_of_day",
            reader),
        expirationInMinutes ?: throw Util.missingProperty("expirationInMinutes",
            "expiration_in_minutes", reader),
        mask0,
        /* DefaultConstructorMarker */ null)
  }

  /**
   * Every key is always written, properties included, even when a value equals its default.
   */
  override fun toJson(writer: JsonWriter, value_: TrialDeviceMoshi?) {
    // A null object is rejected; to write null, the adapter must be wrapped as the message says.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("device_name")
    stringAdapter.toJson(writer, value_.deviceName)
    writer.name("manufacturer")
    stringAdapter.toJson(writer, value_.manufacturer)
    writer.name("manufacturer_id")
    intAdapter.toJson(writer, value_.manufacturerId)
    writer.name("model")
    stringAdapter.toJson(writer, value_.model)
    writer.name("model_id")
    intAdapter.toJson(writer, value_.modelId)
    writer.name("owner_id")
    stringAdapter.toJson(writer, value_.ownerId)
    writer.name("owner_display_name")
    stringAdapter.toJson(writer, value_.ownerNickname)
    writer.name("properties")
    propertiesAdapter.toJson(writer, value_.properties)
    writer.name("authorities")
    authoritiesAdapter.toJson(writer, value_.authorities)
    writer.name("max_trial_users")
    intAdapter.toJson(writer, value_.maxTrialUsers)
    writer.name("current_trial_users")
    intAdapter.toJson(writer, value_.currentTrialUsers)
    writer.name("start_minute_of_day")
    intAdapter.toJson(writer, value_.startMinuteOfDay)
    writer.name("end_minute_of_day")
    intAdapter.toJson(writer, value_.endMinuteOfDay)
    writer.name("expiration_in_minutes")
    intAdapter.toJson(writer, value_.expirationInMinutes)
    writer.endObject()
  }
}
