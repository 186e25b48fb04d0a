/*
 * Holds one ad configuration decoded from JSON through Moshi, with snake_case keys mapped to
 * properties. All fields are required and non-null, the two times stay raw strings, and region
 * lists per-country files.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class AdConfigurationMoshi(
	@Json(name = "product")
	val product: String,
	@Json(name = "type")
	val type: String,
	@Json(name = "file_type")
	val fileType: String,
	@Json(name = "start_time")
	val startTime: String,
	@Json(name = "expire_time")
	val expiredTime: String,
	@Json(name = "region")
	val region: List<AdRegionConfigMoshi>
)
