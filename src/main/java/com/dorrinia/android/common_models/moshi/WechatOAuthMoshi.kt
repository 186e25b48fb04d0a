package com.dorrinia.android.common_models.moshi

import com.dorrinia.android.common_models.enums.GenderEnum
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * JSON model for the WeChat OAuth response.
 *
 * Holds the standard OAuth fields together with WeChat-specific user fields.
 */
@JsonClass(generateAdapter = true)
data class WechatOAuthMoshi(
    @param:Json(name = "access_token")
    val accessToken: String?,
    @param:Json(name = "token_type")
    val tokenType: String?,
    @param:Json(name = "refresh_token")
    val refreshToken: String?,
    @param:Json(name = "expires_in")
    val expiresIn: Int?,
    @param:Json(name = "scope")
    val scope: String?,
    @param:Json(name = "nickname")
    val nickname: String?,
    @param:Json(name = "language")
    val language: String?,
    @param:Json(name = "gender")
    val gender: String?,
    @param:Json(name = "union_id")
    val unionId: String?,
    @param:Json(name = "head_img_url")
    val avatarUrl: String?,
) {
    /**
     * Check whether the OAuth fields are present and the string ones non-empty.
     * This excludes non-authentication fields such as nickname and avatar.
     */
    val isValid: Boolean
        get() = accessToken != null &&
            tokenType != null &&
            refreshToken != null &&
            expiresIn != null &&
            scope != null &&
            accessToken.isNotEmpty() &&
            tokenType.isNotEmpty() &&
            refreshToken.isNotEmpty() &&
            scope.isNotEmpty()

    /**
     * Convert to the standard OAuthMoshi, or null if any OAuth field is missing.
     */
    fun toOAuthMoshi(): OAuthMoshi? {
        // Unlike isValid, empty strings pass this check. Only a null field makes the result null.
        val accessToken = accessToken ?: return null
        val tokenType = tokenType ?: return null
        val refreshToken = refreshToken ?: return null
        // expiresIn is only checked for null, so zero or negative values pass through unchanged.
        val expiresIn = expiresIn ?: return null
        val scope = scope ?: return null

        return OAuthMoshi(
            accessToken,
            tokenType,
            refreshToken,
            expiresIn,
            scope,
        )
    }

    /**
     * Parse the gender field to GenderEnum.
     */
    fun getGenderEnum(): GenderEnum =
        gender?.let {
            // A null gender yields UNKNOWN without calling fromRawValue. How an unrecognised string
            // maps is decided by fromRawValue.
            GenderEnum.fromRawValue(it)
        } ?: GenderEnum.UNKNOWN
}
