/*
 * Wraps one MapApi.getMap call for a fixed map id as a function from a Retrofit to the pending
 * MapMoshi.
 */
package app.cloud

import app.api.MapApi
import com.dorrinia.android.common_models.moshi.MapMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class MapRequest(
    private val mapId: String
) : (Retrofit) -> SingleSource<MapMoshi> {

    override fun invoke(locator: Retrofit): SingleSource<MapMoshi> {
        return locator.create(MapApi::class.java)
            .getMap(mapId = mapId)
    }
}
