/*
 * Holds the model configuration payload, a version number, a last-updated string and the list of
 * device model types, mapped from snake_case keys.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModelConfigMoshi(
	@Json(name = "version")
	val version: Int,
	@Json(name = "last_updated")
	val lastUpdated: String,
	@Json(name = "model_types")
	val modelTypes: List<com.dorrinia.android.common_models.moshi.DeviceModelTypeMoshi>
)
