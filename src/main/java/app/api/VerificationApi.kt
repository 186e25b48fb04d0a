/*
 * Sends an SMS code and checks a PIN; both calls return raw bodies.
 */
package app.api

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API Type: Verification
 */
interface VerificationApi {
    @GET("/api/sms/{phone}")
    fun sendSms(
            @Path("phone") phone: String
    ): Single<ResponseBody>

    /**
     * The phone and code are path segments. Retrofit encodes them, so a slash in either value
     * cannot split the path.
     */
    @GET("/api/check-pin/{phone}/{code}")
    fun checkPin(
            @Path("phone") phone: String,
            @Path("code") code: String
    ): Single<ResponseBody>

    /**
     * taldabexPinCode is sent as the text "true" or "false".
     */
    @GET("/api/email")
    fun sendEmail(
            @Query("account") account: String,
            @Query("func") func: String,
            @Query("lang") lang: String,
            @Query("taldabex_pin_code") taldabexPinCode: Boolean
    ): Single<ResponseBody>
}
