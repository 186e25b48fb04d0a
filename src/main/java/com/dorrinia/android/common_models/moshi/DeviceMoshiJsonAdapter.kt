/*
 * Converts DeviceMoshi objects to and from JSON objects by matching key names against a fixed
 * options table and handing each value to a typed child adapter obtained from Moshi once, at
 * construction. fromJson reads keys in any order into locals while clearing one bit of an int mask
 * per optional key seen. It then either calls the primary constructor, when every optional key
 * appeared, or reflectively calls Kotlin's synthetic defaults constructor with that mask so absent
 * properties take their declared defaults. toJson writes every property in declaration order, and
 * the reflectively found constructor is cached across calls.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DeviceMoshiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeviceMoshi>() {
  /**
   * Positions in this table are the indexes selectName returns, so the when branches in fromJson
   * must keep the same order; reordering keys here without renumbering those branches would store
   * values in the wrong locals.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_id", "device_name",
      "manufacturer", "manufacturer_id", "model", "model_id", "components", "hardware_version",
      "software_version", "status", "activated", "created", "last_updated", "device_users",
      "owner_id", "owner_display_name", "properties", "is_trial", "expiration", "is_expired",
      "authorities")

  /**
   * Non-null adapter for the required device_id; fromJson turns a null result into an
   * unexpected-null error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "deviceId")

  /**
   * Shared by every nullable String property, not only deviceName; the last argument only labels
   * the lookup.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "deviceName")

  /**
   * javaObjectType gives java.lang.Integer so a JSON null can be held; modelId reuses this
   * adapter.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "manufacturerId")

  /**
   * The parameterized type lets Moshi resolve an element adapter for DeviceComponentMoshi rather
   * than treating entries as untyped values.
   */
  private val nullableComponentListAdapter: JsonAdapter<List<DeviceComponentMoshi>?> =
      moshi.adapter<List<DeviceComponentMoshi>?>(Types.newParameterizedType(List::class.java,
      DeviceComponentMoshi::class.java), emptySet(), "components")

  /**
   * Shared by activated, isTrial and isExpired.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "activated")

  private val nullableUserListAdapter: JsonAdapter<List<DeviceUserMoshi>?> =
      moshi.adapter<List<DeviceUserMoshi>?>(Types.newParameterizedType(List::class.java, DeviceUserMoshi::class.java), emptySet(), "deviceUsers")

  private val nullablePropertiesAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter<Map<String, String>?>(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "properties")

  private val nullableAuthoritiesAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "authorities")



  @Volatile
  private var cachedConstructor: Constructor<DeviceMoshi>? = null


  override fun fromJson(reader: JsonReader): DeviceMoshi? {
    var deviceId: String? = null
    var deviceName: String? = null
    var manufacturer: String? = null
    var manufacturerId: Int? = null
    var model: String? = null
    var modelId: Int? = null
    var components: List<DeviceComponentMoshi>? = null
    var hardwareVersion: String? = null
    var softwareVersion: String? = null
    var status: String? = null
    var activated: Boolean? = null
    var created: String? = null
    var lastUpdated: String? = null
    var deviceUsers: List<DeviceUserMoshi>? = null
    var ownerId: String? = null
    var ownerNickname: String? = null
    var properties: Map<String, String>? = null
    var isTrial: Boolean? = null
    var expiration: String? = null
    var isExpired: Boolean? = null
    var authorities: List<String>? = null

    // Starts with all 32 bits set; a set bit means the property was absent and should take its
    // default, and each optional key clears the bit at its constructor position.
    var mask: Int = -1

    reader.beginObject()
    while (reader.hasNext()) {

      // selectName returns -1 for any key not in options.
      when (reader.selectName(options)) {

        // deviceId clears no bit because it has no default, so bit 0 stays set; an explicit null
        // fails here, while a missing key fails after the loop.
        0 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
            "device_id", reader)

        // deviceName is constructor parameter 1, hence bit 0x2; a repeated key overwrites the
        // earlier value and clears an already clear bit. A key present with JSON null still clears
        // its bit, so null is passed explicitly rather than defaulted.
        1 -> {
          deviceName = nullableStringAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x2.inv()
        }
        2 -> {
          manufacturer = nullableStringAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x4.inv()
        }
        3 -> {
          manufacturerId = nullableIntAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x8.inv()
        }
        4 -> {
          model = nullableStringAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x10.inv()
        }
        5 -> {
          modelId = nullableIntAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x20.inv()
        }
        6 -> {
          components = nullableComponentListAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x40.inv()
        }
        7 -> {
          hardwareVersion = nullableStringAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x80.inv()
        }
        8 -> {
          softwareVersion = nullableStringAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x100.inv()
        }
        9 -> {
          status = nullableStringAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x200.inv()
        }
        10 -> {
          activated = nullableBooleanAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x400.inv()
        }
        11 -> {
          created = nullableStringAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x800.inv()
        }
        12 -> {
          lastUpdated = nullableStringAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x1000.inv()
        }
        13 -> {
          deviceUsers = nullableUserListAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x2000.inv()
        }
        14 -> {
          ownerId = nullableStringAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x4000.inv()
        }
        15 -> {
          ownerNickname = nullableStringAdapter.fromJson(reader)
          // Unset the bits on this mask
          mask = mask and 0x8000.inv()



        }
        16 -> {
          properties = nullablePropertiesAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x10000.inv()
        }

        17 -> {
          isTrial = nullableBooleanAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x20000.inv()
        }

        18 -> {
          expiration = nullableStringAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x40000.inv()
        }

        19 -> {
          isExpired = nullableBooleanAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x80000.inv()
        }

        // authorities is parameter 20, so 0x100000 is the highest bit this mask uses.
        20 -> {
          authorities = nullableAuthoritiesAdapter.fromJson(reader)

          // Unset the bits on this mask
          mask = mask and 0x100000.inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue skips the whole value, including any nested object or array.
          reader.skipValue()
        }
      }
    }
    // Closing the object before construction leaves the reader positioned after it even when
    // construction then throws.
    reader.endObject()

    // Clearing bits 1 through 20 (0x1FFFFE) from -1 leaves 0xFFE00001, so equality means all
    // twenty optional keys were seen and no defaults are needed.
    if (mask == 0xFFE00001.toInt()) {
      // Every optional property was present, so the primary constructor is used.
      return DeviceMoshi(
          deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
          deviceName = deviceName,
          manufacturer = manufacturer,
          manufacturerId = manufacturerId,
          model = model,
          modelId = modelId,
          components = components,
          hardwareVersion = hardwareVersion,
          softwareVersion = softwareVersion,
          status = status,
          activated = activated,
          created = created,
          lastUpdated = lastUpdated,
          deviceUsers = deviceUsers,
          ownerId = ownerId,
          ownerNickname = ownerNickname,
          properties = properties,
          isTrial = isTrial,
          expiration = expiration,
          isExpired = isExpired,
          authorities = authorities
      )
    }

    // Reflection instantiation.
    var localConstructor: Constructor<DeviceMoshi>? = this.cachedConstructor
    // The lookup runs only until a constructor is cached; two threads arriving together may both
    // look it up and each store an equivalent constructor.
    if (localConstructor == null) {
      // Kotlin's synthetic defaults constructor takes the 21 property types with generics erased
      // to List and Map, then the int mask, then a marker type that keeps its signature distinct.
      localConstructor = DeviceMoshi::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
          Int::class.javaObjectType, List::class.java, String::class.java, String::class.java,
          String::class.java, Boolean::class.javaObjectType, String::class.java, String::class.java,
          List::class.java, String::class.java, String::class.java, Map::class.java, Boolean::class.javaObjectType,
          String::class.java, Boolean::class.javaObjectType, List::class.java, Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER)

      this.cachedConstructor = localConstructor
    }


    // Set mask bits tell this constructor which parameters to replace with defaults. Example: JSON
    // with only device_id and model gives mask -1 with 0x10 cleared, 0xFFFFFFEF, so model is used
    // as passed and the other optional properties are defaulted. The marker argument is passed as
    // null.
    return localConstructor!!.newInstance(
      deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
      deviceName,
      manufacturer,
      manufacturerId,
      model,
      modelId,
      components,
      hardwareVersion,
      softwareVersion,
      status,
      activated,
      created,
      lastUpdated,
      deviceUsers,
      ownerId,
      ownerNickname,
      properties,
      isTrial,
      expiration,
      isExpired,
      authorities,
      mask,
      null
   )
  }

  /**
   * A null value is rejected outright rather than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value: DeviceMoshi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }


    // Keys are written in declaration order whatever order they were read in; whether a null value
    // appears in the output depends on the writer's serializeNulls setting.
    writer.beginObject()

    writer.name("device_id")
    stringAdapter.toJson(writer, value.deviceId)

    writer.name("device_name")
    nullableStringAdapter.toJson(writer, value.deviceName)

    writer.name("manufacturer")
    nullableStringAdapter.toJson(writer, value.manufacturer)

    writer.name("manufacturer_id")
    nullableIntAdapter.toJson(writer, value.manufacturerId)

    writer.name("model")
    nullableStringAdapter.toJson(writer, value.model)

    writer.name("model_id")
    nullableIntAdapter.toJson(writer, value.modelId)

    writer.name("components")
    nullableComponentListAdapter.toJson(writer, value.components)

    writer.name("hardware_version")
    nullableStringAdapter.toJson(writer, value.hardwareVersion)

    writer.name("software_version")
    nullableStringAdapter.toJson(writer, value.softwareVersion)

    writer.name("status")
    nullableStringAdapter.toJson(writer, value.status)

    writer.name("activated")
    nullableBooleanAdapter.toJson(writer, value.activated)

    writer.name("created")
    nullableStringAdapter.toJson(writer, value.created)

    writer.name("last_updated")
    nullableStringAdapter.toJson(writer, value.lastUpdated)

    writer.name("device_users")
    nullableUserListAdapter.toJson(writer, value.deviceUsers)

    writer.name("owner_id")
    nullableStringAdapter.toJson(writer, value.ownerId)

    writer.name("owner_display_name")
    nullableStringAdapter.toJson(writer, value.ownerNickname)

    writer.name("properties")
    nullablePropertiesAdapter.toJson(writer, value.properties)

    writer.name("is_trial")
    nullableBooleanAdapter.toJson(writer, value.isTrial)

    writer.name("expiration")
    nullableStringAdapter.toJson(writer, value.expiration)

    writer.name("is_expired")
    nullableBooleanAdapter.toJson(writer, value.isExpired)

    writer.name("authorities")
    nullableAuthoritiesAdapter.toJson(writer, value.authorities)

    writer.endObject()
  }

  /**
   * 33 is the exact length of "GeneratedJsonAdapter(DeviceMoshi)", so the builder never grows.
   */
  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("DeviceMoshi").append(')')
  }
}
