package app.cloud

import app.api.SupplyApi
import com.dorrinia.android.common_models.moshi.SupplyStatMoshi
import j5.r_2
import retrofit2.Retrofit

internal class SupplyStatRequest(
    private val deviceId: String
) : (Retrofit) -> r_2<SupplyStatMoshi> {

    /**
     * Fetches supply statistics for deviceId; a new SupplyApi proxy is made on each call.
     */
    override fun invoke(locator: Retrofit): r_2<SupplyStatMoshi> {
        return locator.create(SupplyApi::class.java).getSupplyStats(deviceId)
    }
}
