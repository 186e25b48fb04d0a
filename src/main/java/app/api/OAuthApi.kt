/*
 * Obtains, refreshes and revokes OAuth tokens through form-encoded posts, and trades a WeChat auth
 * code for a token.
 */
package app.api

import com.dorrinia.android.common_models.moshi.OAuthMoshi
import com.dorrinia.android.common_models.moshi.WechatOAuthMoshi
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * API Type: OAuth
 */
interface OAuthApi {

    /**
     * The fields are form-encoded in the body. grant_type defaults to password, so a Kotlin call
     * that passes only the credentials sends three fields.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    fun login(
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("grant_type") grantType: String = "password"
    ): Single<OAuthMoshi>

    @FormUrlEncoded
    @POST("/oauth/token")
    fun clientCredential(@Field("grant_type") grantType: String = "client_credentials"): Single<OAuthMoshi>

    @FormUrlEncoded
    @POST("/oauth/token")
    fun refresh(@Field("refresh_token") refreshToken: String, @Field("grant_type") grantType: String = "refresh_token"): Single<OAuthMoshi>

    @FormUrlEncoded
    @POST("/oauth/revoke")
    fun revokeToken(@Field("token") token: String): Single<ResponseBody>

    /**
     * Unlike the token posts, this sends the code in the query string, and the POST carries no
     * form fields.
     */
    @POST("/oauth/wechat/auth_code")
    fun getWechatOAuthToken(@Query("code") code: String): Single<WechatOAuthMoshi>

}
