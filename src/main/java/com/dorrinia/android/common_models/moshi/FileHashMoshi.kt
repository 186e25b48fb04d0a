/*
 * Wraps one required hash string, carried in the JSON key "hash".
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FileHashMoshi(
  @Json(name = "hash")
  val hash: String
)
