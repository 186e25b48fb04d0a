/*
 * Fetches a map by id, either its metadata as MapMoshi or its raw binary.
 */
package app.api

import com.dorrinia.android.common_models.moshi.MapMoshi
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

/**
 * API Type: Maps
 */
interface MapApi {

    @Headers("Accept: application/vnd.dorrinia.map-v1.0+json")
    @GET("/api/maps/{map_id}")
    fun getMap(@Path("map_id") mapId: String): Single<MapMoshi>

    @GET("/api/maps/{map_id}/binary")
    fun getMapBinary(@Path("map_id") mapId: String): Single<Response<ResponseBody>>
}
