/*
 * Holds one app release record read from JSON. Each property is bound to a snake_case key through
 * @Json, including the least supported version and a checksum.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * All thirteen parameters are non-null and have no defaults, so the generated adapter needs every
 * key present with a non-null value.
 */
@JsonClass(generateAdapter = true)
data class MobileAppVersionMoshi(
    @Json(name = "app_id")
    val appId: String,

    @Json(name = "developer")
    val developer: String,

    @Json(name = "platform")
    val platform: String,

    @Json(name = "version_name")
    val versionName: String,

    @Json(name = "version_code")
    val versionCode: Int,

    @Json(name = "least_supported_version_name")
    val minSupportedVersionName: String,

    @Json(name = "least_supported_version_code")
    val minSupportedVersionCode: Int,

    @Json(name = "download_link")
    val downloadLink: String,

    @Json(name = "checksum")
    val checksum: String,

    @Json(name = "brief")
    val brief: String,

    @Json(name = "retired")
    val retried: Boolean,

    @Json(name = "release_date")
    val releaseDate: String,

    @Json(name = "create_date")
    val createDate: String
) {
  /**
   * Lists every property in declaration order under its property name, not its JSON key, so
   * minSupportedVersionCode appears rather than least_supported_version_code.
   */
  override fun toString(): String = "MobileAppVersionMoshi(appId=$appId, developer=$developer, " +
      "platform=$platform, versionName=$versionName, versionCode=$versionCode, " +
      "minSupportedVersionName=$minSupportedVersionName, " +
      "minSupportedVersionCode=$minSupportedVersionCode, downloadLink=$downloadLink, " +
      "checksum=$checksum, brief=$brief, retried=$retried, releaseDate=$releaseDate, " +
      "createDate=$createDate)"
}
