package app.cloud

import app.api.MapApi
import j5.r_2
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit

internal class MapDataRequest(
    private val mapId: String
) : (Retrofit) -> r_2<Response<ResponseBody>> {

    /**
     * The raw body stays inside Response, so status and headers remain readable.
     */
    override fun invoke(locator: Retrofit): r_2<Response<ResponseBody>> {
        return locator.create(MapApi::class.java)
            .getMapBinary(mapId)
    }
}
