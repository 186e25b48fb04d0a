package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import j5.r_2
import retrofit2.Retrofit

internal class DeviceRequest(
    private val deviceId: String
) : (Retrofit) -> r_2<DeviceMoshi> {

    /**
     * Fetches one device by deviceId through initDevice; each call creates a new DeviceApi.
     */
    override fun invoke(locator: Retrofit): r_2<DeviceMoshi> {
        val deviceApi: DeviceApi = locator.create(DeviceApi::class.java)
        return deviceApi.initDevice(deviceId)
    }
}
