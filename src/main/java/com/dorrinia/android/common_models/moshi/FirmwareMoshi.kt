/*
 * Models one firmware release as a JSON record with eleven required fields, read and written by a
 * generated Moshi adapter. Instances are ordered only by their firmware version string, through a
 * version comparator.
 */
package com.dorrinia.android.common_models.moshi

import com.dorrinia.android.common_models.utils.ComparisonResult
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.version.VersionComparator

@JsonClass(generateAdapter = true)
data class FirmwareMoshi(
  @Json(name = "firmware_id")
  val firmwareId: String,

  @Json(name = "manufacturer")
  val manufacturer: String,

  @Json(name = "manufacturer_id")
  val manufacturerId: Int,

  @Json(name = "model")
  val model: String,

  @Json(name = "model_id")
  val modelId: Int,

  @Json(name = "firmware")
  val firmware: String,

  @Json(name = "download_link")
  val downloadLink: String,

  @Json(name = "checksum")
  val checksum: String,

  @Json(name = "brief")
  val brief: String,

  @Json(name = "published")
  val published: Boolean,

  @Json(name = "date")
  val date: String
) : Comparable<FirmwareMoshi> {
  /**
   * Only the firmware strings are compared: ASCENDING maps to 1, DESCENDING to -1, and any other
   * result to 0. Two records that differ only in other fields compare as 0 even though the data
   * class equals treats them as different.
   */
  override fun compareTo(other: FirmwareMoshi): Int {
    val compareResult = VersionComparator.compare(firmware, other.firmware)
    return when (compareResult) {
      ComparisonResult.ASCENDING -> 1
      ComparisonResult.DESCENDING -> -1
      else -> 0
    }
  }
}
