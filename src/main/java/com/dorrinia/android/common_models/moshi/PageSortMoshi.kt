/*
 * Holds one sort entry of a page: the sorted property, its direction, case and null handling, and
 * an ascending flag.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageSortMoshi(
  @Json(name = "direction")
  val direction: String,
  @Json(name = "property")
  val property: String,
  @Json(name = "ignoreCase")
  val ignoreCase: Boolean,
  @Json(name = "nullHandling")
  val nullHandling: String,
  @Json(name = "ascending")
  val ascending: Boolean
)
