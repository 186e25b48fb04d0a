/*
 * Holds one country's ad entry decoded from JSON through Moshi. The JSON key file maps to
 * fileName, and all three fields are required.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class AdRegionConfigMoshi(
	@Json(name = "country")
	val country: String,
	@Json(name = "file")
	val fileName: String,
	@Json(name = "link")
	val link: String
)
