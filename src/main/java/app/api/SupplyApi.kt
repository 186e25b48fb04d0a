/*
 * Reads a device's supply statistics and resets one supply category by its numeric id.
 */
package app.api

import com.dorrinia.android.common_models.moshi.SupplyStatMoshi
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * API Type: Supplies
 */
interface SupplyApi {
    @GET("/api/supplies/devices/{device_id}")
    @Headers("Accept: application/vnd.dorrinia.supplystatlist-v1.0+json")
    fun getSupplyStats(@Path("device_id") deviceId: String): Single<SupplyStatMoshi>

    /**
     * This is a bodyless POST. The Int category id is written into the path as decimal text.
     */
    @POST("/api/supplies/devices/{device_id}/categories/{category_id}")
    fun resetSupplyCategory(@Path("device_id") deviceId: String, @Path("category_id") categoryId: Int): Single<ResponseBody>
}
