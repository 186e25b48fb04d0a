/*
 * Plain mutable holder for two OAuth tokens and a label.
 */
package app.cloud

import com.dorrinia.android.common_models.moshi.OAuthMoshi

class TokenHolder {
    var primaryToken: OAuthMoshi? = null
    var fallbackToken: OAuthMoshi? = null
    var label: String? = null
}
