/*
 * Holds an OAuth token response, whose expiry check measures elapsed seconds from a transient
 * creation time that is never read from or written to JSON.
 */
package com.dorrinia.android.common_models.moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * oauth response
 */
@JsonClass(generateAdapter = true)
data class OAuthMoshi(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "token_type") val tokenType: String,
    @Json(name = "refresh_token") val refreshToken: String?,
    @Json(name = "expires_in") val expiresIn: Int,
    @Json(name = "scope") val scope: String,
    @Transient
    private var created: Long = Date().time / 1000,
) {
    /**
     * Counts the token as expired 30 seconds early. With expiresIn 3600, it turns true once 3570
     * seconds have passed since created, which is the construction time and thus the decoding
     * time.
     */
    fun isExpired(): Boolean = Date().time / 1000 - created + 30 >= expiresIn
}
