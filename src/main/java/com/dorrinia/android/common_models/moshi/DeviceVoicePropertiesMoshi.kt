/*
 * Carries one voice name per language, read from a JSON object with seventeen keys of the form
 * language_voice_name. Every property is nullable and has no default value, so each key may hold
 * JSON null.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceVoicePropertiesMoshi(
    @Json(name = "chinese_voice_name")
    val chineseVoiceName: String?,
    @Json(name = "english_voice_name")
    val englishVoiceName: String?,
    @Json(name = "japanese_voice_name")
    val japaneseVoiceName: String?,
    @Json(name = "french_voice_name")
    val frenchVoiceName: String?,
    @Json(name = "german_voice_name")
    val germanVoiceName: String?,
    @Json(name = "czech_voice_name")
    val czechVoiceName: String?,
    @Json(name = "korean_voice_name")
    val koreanVoiceName: String?,
    @Json(name = "spanish_voice_name")
    val spanishVoiceName: String?,
    @Json(name = "italian_voice_name")
    val italianVoiceName: String?,
    @Json(name = "polish_voice_name")
    val polishVoiceName: String?,
    @Json(name = "thai_voice_name")
    val thaiVoiceName: String?,
    @Json(name = "greek_voice_name")
    val greekVoiceName: String?,
    @Json(name = "croatian_voice_name")
    val croatianVoiceName: String?,
    @Json(name = "hungarian_voice_name")
    val hungarianVoiceName: String?,
    @Json(name = "romanian_voice_name")
    val romanianVoiceName: String?,
    @Json(name = "slovak_voice_name")
    val slovakVoiceName: String?,
    @Json(name = "slovenian_voice_name")
    val slovenianVoiceName: String?,
)
