package app.api

import com.dorrinia.android.common_models.moshi.MobileAppVersionMoshi
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * API Type: MobileApp
 */
interface AppVersionApi {
    /**
     * platform is always sent, as "android" unless overridden.
     */
    @Headers("Accept: application/vnd.dorrinia.mobileapp-v1.0+json")
    @GET("/api/apps/latest")
    fun getLatestMobileApp(
            @Query("app_name") appName: String,
            @Query("platform") platform: String = "android"
    ): Single<MobileAppVersionMoshi>

    /**
     * Download a file from the given url
     * @param url full url to the file
     * @return file Stream
     */
    @Streaming
    @GET
    fun downloadFromUrl(@Url url: String): Single<ResponseBody>
}
