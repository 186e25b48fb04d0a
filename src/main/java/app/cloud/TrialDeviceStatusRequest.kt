/*
 * Wraps one TrialApi.getTrialStatus call for a fixed device id, passed by name, as a function from
 * a Retrofit to the pending TrialDeviceStatusMoshi.
 */
package app.cloud

import app.api.TrialApi
import com.dorrinia.android.common_models.moshi.TrialDeviceStatusMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class TrialDeviceStatusRequest(
    private val deviceId: String
) : (Retrofit) -> SingleSource<TrialDeviceStatusMoshi> {

    override fun invoke(locator: Retrofit): SingleSource<TrialDeviceStatusMoshi> {
        return locator.create(TrialApi::class.java)
            .getTrialStatus(deviceId = deviceId)
    }
}
