/*
 * Wraps one SupplyApi.getSupplyStats call for a fixed device id as a function from a Retrofit to
 * the pending SupplyStatMoshi.
 */
package app.cloud

import app.api.SupplyApi
import com.dorrinia.android.common_models.moshi.SupplyStatMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class SupplyStatRequest(
    private val deviceId: String
) : (Retrofit) -> SingleSource<SupplyStatMoshi> {

    override fun invoke(locator: Retrofit): SingleSource<SupplyStatMoshi> {
        return locator.create(SupplyApi::class.java).getSupplyStats(deviceId)
    }
}
