/*
 * Converts a JSON object of seventeen per-language voice name strings to and from
 * DeviceVoicePropertiesMoshi. fromJson walks the object's keys in whatever order they arrive and
 * matches each against the options table by index. It keeps each value in a local that starts
 * null, then builds the model once the object ends. Every field is optional, so absent keys and
 * JSON nulls both end up as null. toJson writes the keys back in one fixed order, and both
 * directions share one string adapter.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DeviceVoicePropertiesMoshiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeviceVoicePropertiesMoshi>() {
  /**
   * The position of each key here is the index that selectName returns, so this order must match
   * the when branches 0 to 16 in fromJson; for example "french_voice_name" sits at index 3 and
   * lands in frenchVoiceName. Reordering or inserting a key without renumbering the branches would
   * put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("chinese_voice_name",
      "english_voice_name", "japanese_voice_name", "french_voice_name", "german_voice_name",
      "czech_voice_name", "korean_voice_name", "spanish_voice_name", "italian_voice_name",
      "polish_voice_name", "thai_voice_name", "greek_voice_name", "croatian_voice_name",
      "hungarian_voice_name", "romanian_voice_name", "slovak_voice_name", "slovenian_voice_name")

  /**
   * One nullable String adapter is reused for all seventeen fields, so a JSON null yields a Kotlin
   * null rather than an error; the "chineseVoiceName" argument names only the first field.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "chineseVoiceName")

  /**
   * Keys may come in any order and any may be missing; if a key appears twice, the later value
   * overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): DeviceVoicePropertiesMoshi {
    var chineseVoiceName: String? = null
    var englishVoiceName: String? = null
    var japaneseVoiceName: String? = null
    var frenchVoiceName: String? = null
    var germanVoiceName: String? = null
    var czechVoiceName: String? = null
    var koreanVoiceName: String? = null
    var spanishVoiceName: String? = null
    var italianVoiceName: String? = null
    var polishVoiceName: String? = null
    var thaiVoiceName: String? = null
    var greekVoiceName: String? = null
    var croatianVoiceName: String? = null
    var hungarianVoiceName: String? = null
    var romanianVoiceName: String? = null
    var slovakVoiceName: String? = null
    var slovenianVoiceName: String? = null
    // Throws if the next token is not an object, so the caller must position the reader at the
    // start of one.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> chineseVoiceName = stringAdapter.fromJson(reader)
        1 -> englishVoiceName = stringAdapter.fromJson(reader)
        2 -> japaneseVoiceName = stringAdapter.fromJson(reader)
        3 -> frenchVoiceName = stringAdapter.fromJson(reader)
        4 -> germanVoiceName = stringAdapter.fromJson(reader)
        5 -> czechVoiceName = stringAdapter.fromJson(reader)
        6 -> koreanVoiceName = stringAdapter.fromJson(reader)
        7 -> spanishVoiceName = stringAdapter.fromJson(reader)
        8 -> italianVoiceName = stringAdapter.fromJson(reader)
        9 -> polishVoiceName = stringAdapter.fromJson(reader)
        10 -> thaiVoiceName = stringAdapter.fromJson(reader)
        11 -> greekVoiceName = stringAdapter.fromJson(reader)
        12 -> croatianVoiceName = stringAdapter.fromJson(reader)
        13 -> hungarianVoiceName = stringAdapter.fromJson(reader)
        14 -> romanianVoiceName = stringAdapter.fromJson(reader)
        15 -> slovakVoiceName = stringAdapter.fromJson(reader)
        16 -> slovenianVoiceName = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be consumed as well as the name, otherwise the next hasNext or
          // selectName would see a value where a name is expected.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No field is checked for presence, so an empty object {} produces a model with all seventeen
    // names null.
    return DeviceVoicePropertiesMoshi(
        chineseVoiceName = chineseVoiceName,
        englishVoiceName = englishVoiceName,
        japaneseVoiceName = japaneseVoiceName,
        frenchVoiceName = frenchVoiceName,
        germanVoiceName = germanVoiceName,
        czechVoiceName = czechVoiceName,
        koreanVoiceName = koreanVoiceName,
        spanishVoiceName = spanishVoiceName,
        italianVoiceName = italianVoiceName,
        polishVoiceName = polishVoiceName,
        thaiVoiceName = thaiVoiceName,
        greekVoiceName = greekVoiceName,
        croatianVoiceName = croatianVoiceName,
        hungarianVoiceName = hungarianVoiceName,
        romanianVoiceName = romanianVoiceName,
        slovakVoiceName = slovakVoiceName,
        slovenianVoiceName = slovenianVoiceName
    )
  }

  override fun toJson(writer: JsonWriter, value_: DeviceVoicePropertiesMoshi?) {
    // The adapter does not handle a null model itself; callers must wrap it with nullSafe() to
    // write one.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in the same order as the options table, one name followed by its value.
    writer.name("chinese_voice_name")
    stringAdapter.toJson(writer, value_.chineseVoiceName)
    writer.name("english_voice_name")
    stringAdapter.toJson(writer, value_.englishVoiceName)
    writer.name("japanese_voice_name")
    stringAdapter.toJson(writer, value_.japaneseVoiceName)
    writer.name("french_voice_name")
    stringAdapter.toJson(writer, value_.frenchVoiceName)
    writer.name("german_voice_name")
    stringAdapter.toJson(writer, value_.germanVoiceName)
    writer.name("czech_voice_name")
    stringAdapter.toJson(writer, value_.czechVoiceName)
    writer.name("korean_voice_name")
    stringAdapter.toJson(writer, value_.koreanVoiceName)
    writer.name("spanish_voice_name")
    stringAdapter.toJson(writer, value_.spanishVoiceName)
    writer.name("italian_voice_name")
    stringAdapter.toJson(writer, value_.italianVoiceName)
    writer.name("polish_voice_name")
    stringAdapter.toJson(writer, value_.polishVoiceName)
    writer.name("thai_voice_name")
    stringAdapter.toJson(writer, value_.thaiVoiceName)
    writer.name("greek_voice_name")
    stringAdapter.toJson(writer, value_.greekVoiceName)
    writer.name("croatian_voice_name")
    stringAdapter.toJson(writer, value_.croatianVoiceName)
    writer.name("hungarian_voice_name")
    stringAdapter.toJson(writer, value_.hungarianVoiceName)
    writer.name("romanian_voice_name")
    stringAdapter.toJson(writer, value_.romanianVoiceName)
    writer.name("slovak_voice_name")
    stringAdapter.toJson(writer, value_.slovakVoiceName)
    writer.name("slovenian_voice_name")
    stringAdapter.toJson(writer, value_.slovenianVoiceName)
    writer.endObject()
  }

  /**
   * Produces "GeneratedJsonAdapter(DeviceVoicePropertiesMoshi)"; 48 is only the builder's starting
   * capacity.
   */
  override fun toString(): String {
    return (StringBuilder(48)
      .append("GeneratedJsonAdapter(")
      .append("DeviceVoicePropertiesMoshi")
      .append(')')
    .toString())
  }
}
