package app.api

import com.dorrinia.android.common_models.moshi.OAuthMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.common_models.moshi.UserPropertiesMoshi
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API Type: Users
 */
interface UserApi {
    /**
     * The user that the bearer token belongs to.
     */
    @GET("/api/users/me")
    fun getCurrentUser(): Single<UserMoshi>

    /**
     * Served by the lambda host, with the user token.
     */
    @GET("/api/users/me/properties")
    fun getUserProperties(): Single<UserPropertiesMoshi>

    @GET("/api/users")
    fun getUserByName(@Query("account") account: String): Single<UserMoshi>

    @GET("/api/users/{user_id}")
    fun getUser(@Path("user_id") userId: String): Single<UserMoshi>

    @DELETE("/api/users/{user_id}")
    fun deleteUser(@Path("user_id") userId: String): Single<ResponseBody>

    /**
     * The id of the user with this account comes back in the DORRINIA-USER-ID header; the header
     * is absent when no such user exists.
     */
    @HEAD("/api/users")
    fun getUserId(@Query("account") account: String): Single<Response<Void>>

    /**
     * Exchanges a phone number and its SMS pin (in the user) for a user token.
     */
    @POST("/api/users/token")
    fun login(@Body user: UserMoshi): Single<OAuthMoshi>

    @PUT("/api/users/{user_id}")
    fun updateUser(@Path("user_id") userId: String, @Body user: UserMoshi): Single<UserMoshi>

    /**
     * Sets a new password; the user carries the password and the pin that proves the reset.
     */
    @PUT("/api/users/{user_id}/password")
    fun replaceUserProfile(@Path("user_id") userId: String, @Body user: UserMoshi): Single<UserMoshi>

    /**
     * As replaceUserProfile, for accounts reset by e-mail; lang picks the language of the mail.
     */
    @PUT("/api/users/{user_id}/password")
    fun modifyUserFields(
            @Path("user_id") userId: String,
            @Body user: UserMoshi,
            @Query("lang") lang: String?
    ): Single<UserMoshi>

    /**
     * Enables the user: with the pin sent to the account, or directly with enabled=true.
     */
    @PUT("/api/users/{user_id}/status")
    fun changeUserPassword(
            @Path("user_id") userId: String,
            @Query("pin") pin: String?,
            @Query("enabled") enabled: Boolean?
    ): Single<ResponseBody>

    /**
     * Registers a user by phone (with its pin) or by e-mail. Null arguments are left out.
     */
    @POST("/api/users")
    fun saveUserRecord(
            @Body user: UserMoshi,
            @Query("lang") lang: String?,
            @Query("activated") activated: Boolean?
    ): Single<UserMoshi>

    /**
     * Registers a user under an account name with a password.
     */
    @POST("/api/users/account")
    fun updateUserWithFlag(
            @Body user: UserMoshi,
            @Query("lang") lang: String?,
            @Query("activated") activated: Boolean?
    ): Single<UserMoshi>
}
