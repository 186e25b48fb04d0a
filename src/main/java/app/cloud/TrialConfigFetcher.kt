/*
 * Fetches the trial configuration for one device from TrialApi as a TrialDeviceConfigMoshi,
 * creating the API client from the Retrofit passed to each invoke.
 */
package app.cloud

import app.api.TrialApi
import com.dorrinia.android.common_models.moshi.TrialDeviceConfigMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

class TrialConfigFetcher(private val deviceId: String): (Retrofit) -> SingleSource<out TrialDeviceConfigMoshi> {
    override fun invoke(serviceLocator: Retrofit): SingleSource<out TrialDeviceConfigMoshi> {
        return serviceLocator.create(TrialApi::class.java).getTrialConfig(deviceId)
    }

}
