/*
 * Holds one nullable token string under a fixed JSON key, null by default.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserPropertiesMoshi(
    @Json(name = "alexa_refreash_token")
    val alexaRefreshToken: String? = null
)
