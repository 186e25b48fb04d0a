/*
 * Fetches the binary data for a fixed map id. The body stays wrapped in Retrofit's Response, so
 * callers can also read the status code and headers.
 */
package app.cloud

import app.api.MapApi
import io.reactivex.SingleSource
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit

internal class MapDataRequest(
    private val mapId: String
) : (Retrofit) -> SingleSource<Response<ResponseBody>> {

    override fun invoke(locator: Retrofit): SingleSource<Response<ResponseBody>> {
        return locator.create(MapApi::class.java)
            .getMapBinary(mapId)
    }
}
