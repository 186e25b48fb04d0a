/*
 * Converts UserMoshi objects to and from JSON objects with 25 snake_case keys. Reading matches
 * each key against a fixed options table and decodes its value with one of five shared delegate
 * adapters. It also clears one bit per key in a presence mask. When every key appeared, the
 * primary constructor is called directly. Otherwise a lazily cached reflective constructor
 * receives the mask and fills each missing property with its default. Writing emits all 25 keys in
 * the same order through the same delegates.
 */
package com.dorrinia.android.common_models.moshi

import com.dorrinia.android.common_models.enums.GenderEnum
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every delegate adapter is obtained from the given Moshi once, at construction. After that, the
 * only state kept across calls is the cached constructor.
 */
@Suppress("unused", "UNUSED_PARAMETER")
class UserMoshiJsonAdapter(moshi: Moshi) : JsonAdapter<UserMoshi>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches and bit
   * numbers in fromJson must follow this exact order. Inserting a name in the middle would shift
   * every later branch and bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "account", "enabled",
      "password", "gender", "roles", "type", "display_name", "first_name", "last_name", "birthday",
      "email", "phone", "pin", "icon", "created", "last_updated", "binding_accounts", "union_id",
      "head_img_url", "nickname", "country", "province", "city", "language")

  /**
   * This one String adapter serves all 21 string-valued keys, not only user_id.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  /**
   * The boxed Boolean class lets the decoded value be null, which fits the nullable enabled
   * variable it is stored in.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "enabled")

  private val genderEnumAdapter: JsonAdapter<GenderEnum?> = moshi
      .adapter(GenderEnum::class.java, emptySet(), "gender")

  private val listOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(
      List::class.java, String::class.java), emptySet(), "roles")

  /**
   * binding_accounts has no fixed shape here. The Any adapter yields whatever structure the JSON
   * holds, such as maps, lists, strings, numbers, booleans or null, and writes it back by its
   * runtime type.
   */
  private val anyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "bindingAccounts")

  @Volatile
  private var constructorRef: Constructor<UserMoshi>? = null

  /**
   * Reads one JSON object into a new UserMoshi. Keys may come in any order, and any of them may be
   * missing.
   */
  override fun fromJson(reader: JsonReader): UserMoshi {
    // -1 has all 32 bits set. Bits 0 to 24 stand for the 25 parameters in options order, and bits
    // 25 to 31 are never touched.
    var mask0 = -1
    var userId: String? = null
    var account: String? = null
    var enabled: Boolean? = null
    var password: String? = null
    var gender: GenderEnum? = null
    var roles: List<String>? = null
    var type: String? = null
    var displayName: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var birthday: String? = null
    var email: String? = null
    var phone: String? = null
    var pin: String? = null
    var icon: String? = null
    var created: String? = null
    var lastUpdated: String? = null
    var bindingAccounts: Any? = null
    var unionId: String? = null
    var wechatImgUrl: String? = null
    var wechatNickname: String? = null
    var country: String? = null
    var province: String? = null
    var city: String? = null
    var language: String? = null
    reader.beginObject()
    // A key that appears twice is decoded again and overwrites the earlier value, and its bit is
    // already clear. A key present with a JSON null still clears its bit, so whatever the delegate
    // returned is passed on instead of the default.
    while (reader.hasNext()) {
      // Each parameter read clears its bit in the mask.
      when (reader.selectName(options)) {
        0 -> {
          userId = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          account = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          enabled = booleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          password = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          gender = genderEnumAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          roles = listOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          type = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        // The display_name key fills the nickname constructor parameter. The nickname key at index
        // 20 fills a different property, and toJson keeps the same pairing.
        7 -> {
          displayName = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          firstName = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          lastName = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          birthday = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          email = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          phone = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          pin = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          icon = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          created = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          lastUpdated = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        17 -> {
          bindingAccounts = anyAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 17).inv()
        }
        18 -> {
          unionId = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 18).inv()
        }
        19 -> {
          wechatImgUrl = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 19).inv()
        }
        20 -> {
          wechatNickname = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 20).inv()
        }
        21 -> {
          country = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 21).inv()
        }
        22 -> {
          province = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 22).inv()
        }
        23 -> {
          city = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 23).inv()
        }
        24 -> {
          language = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 24).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName returns -1 for an unmatched name without consuming it. So the name is
          // skipped first, then the whole value, including any nested object or array, and reading
          // resumes at the next key.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, leaving the reader just past this object for any enclosing
    // adapter.
    reader.endObject()
    // Clearing bits 0 to 24 of -1 leaves only bits 25 to 31, which is 0xfe000000. If only user_id
    // and email arrived, bits 0 and 11 are cleared and mask0 is 0xfffff7fe. The test then fails,
    // and that mask goes to the constructor below.
    if (mask0 == 0xfe000000.toInt()) {
      // All parameters were read, so the primary constructor can be used directly.
      return UserMoshi(
          userId = userId,
          account = account,
          enabled = enabled,
          password = password,
          gender = gender,
          roles = roles,
          type = type,
          nickname = displayName,
          firstName = firstName,
          lastName = lastName,
          birthday = birthday,
          email = email,
          phone = phone,
          pin = pin,
          icon = icon,
          created = created,
          lastUpdated = lastUpdated,
          bindingAccounts = bindingAccounts,
          unionId = unionId,
          wechatImgUrl = wechatImgUrl,
          wechatNickname = wechatNickname,
          country = country,
          province = province,
          city = city,
          language = language
      )
    }
    // Missing parameters fall back to their defaults through the synthetic constructor.
    val localConstructor: Constructor<UserMoshi> = this.constructorRef
        ?: UserMoshi::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            Boolean::class.javaObjectType, String::class.java, GenderEnum::class.java,
            List::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Any::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // Arguments follow the primary constructor order, then the mask, then null for the marker
    // parameter. Each set bit among 0 to 24 makes that parameter take its default and ignore the
    // null passed for it.
    return localConstructor.newInstance(
        userId,
        account,
        enabled,
        password,
        gender,
        roles,
        type,
        displayName,
        firstName,
        lastName,
        birthday,
        email,
        phone,
        pin,
        icon,
        created,
        lastUpdated,
        bindingAccounts,
        unionId,
        wechatImgUrl,
        wechatNickname,
        country,
        province,
        city,
        language,
        mask0,
        null
    )
  }

  /**
   * Writes all 25 keys every time, in options order. Each key goes through the same delegate used
   * for reading, so a written object reads back into the same properties.
   */
  override fun toJson(writer: JsonWriter, value: UserMoshi?) {
    // A null object is refused here rather than written. The message points callers to nullSafe()
    // for that case.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    stringAdapter.toJson(writer, value.userId)
    writer.name("account")
    stringAdapter.toJson(writer, value.account)
    writer.name("enabled")
    booleanAdapter.toJson(writer, value.enabled)
    writer.name("password")
    stringAdapter.toJson(writer, value.password)
    writer.name("gender")
    genderEnumAdapter.toJson(writer, value.gender)
    writer.name("roles")
    listOfStringAdapter.toJson(writer, value.roles)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("display_name")
    // The nickname property goes out under display_name, mirroring fromJson.
    stringAdapter.toJson(writer, value.nickname)
    writer.name("first_name")
    stringAdapter.toJson(writer, value.firstName)
    writer.name("last_name")
    stringAdapter.toJson(writer, value.lastName)
    writer.name("birthday")
    stringAdapter.toJson(writer, value.birthday)
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.name("phone")
    stringAdapter.toJson(writer, value.phone)
    writer.name("pin")
    stringAdapter.toJson(writer, value.pin)
    writer.name("icon")
    stringAdapter.toJson(writer, value.icon)
    writer.name("created")
    stringAdapter.toJson(writer, value.created)
    writer.name("last_updated")
    stringAdapter.toJson(writer, value.lastUpdated)
    writer.name("binding_accounts")
    anyAdapter.toJson(writer, value.bindingAccounts)
    writer.name("union_id")
    stringAdapter.toJson(writer, value.unionId)
    writer.name("head_img_url")
    stringAdapter.toJson(writer, value.wechatImgUrl)
    writer.name("nickname")
    // This key takes its value from the property that the nickname key fills on read, not from the
    // nickname property.
    stringAdapter.toJson(writer, value.wechatNickname)
    writer.name("country")
    stringAdapter.toJson(writer, value.country)
    writer.name("province")
    stringAdapter.toJson(writer, value.province)
    writer.name("city")
    stringAdapter.toJson(writer, value.city)
    writer.name("language")
    stringAdapter.toJson(writer, value.language)
    writer.endObject()
  }

  /**
   * Capacity 31 is exactly the result length: GeneratedJsonAdapter( has 21 characters, UserMoshi
   * has 9, and the closing parenthesis adds 1.
   */
  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("UserMoshi").append(')')
  }
}
