package app.cloud

import app.api.TrialApi
import com.dorrinia.android.common_models.moshi.TrialDeviceStatusMoshi
import j5.r_2
import retrofit2.Retrofit

internal class TrialDeviceStatusRequest(
    private val deviceId: String
) : (Retrofit) -> r_2<TrialDeviceStatusMoshi> {

    /**
     * Fetches the trial status for deviceId; deviceId is passed by name to getTrialStatus.
     */
    override fun invoke(locator: Retrofit): r_2<TrialDeviceStatusMoshi> {
        return locator.create(TrialApi::class.java)
            .getTrialStatus(deviceId = deviceId)
    }
}
