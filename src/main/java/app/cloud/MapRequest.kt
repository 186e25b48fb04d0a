package app.cloud

import app.api.MapApi
import com.dorrinia.android.common_models.moshi.MapMoshi
import j5.r_2
import retrofit2.Retrofit

internal class MapRequest(
    private val mapId: String
) : (Retrofit) -> r_2<MapMoshi> {

    /**
     * Returns the MapMoshi for mapId; MapDataRequest fetches getMapBinary instead.
     */
    override fun invoke(locator: Retrofit): r_2<MapMoshi> {
        return locator.create(MapApi::class.java)
            .getMap(mapId = mapId)
    }
}
