/*
 * Carries message ids and broadcast ids as two JSON lists; either may be null, the default.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageDeleteMoshi(
    @Json(name = "messages")
    var messages: List<Long>? = null,

    @Json(name = "broadcasts")
    var broadcasts: List<Long>? = null,
)
