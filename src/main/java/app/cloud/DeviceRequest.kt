/*
 * Wraps one DeviceApi.initDevice call for a fixed device id as a function from a Retrofit to the
 * pending DeviceMoshi, built against whichever Retrofit is passed.
 */
package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class DeviceRequest(
    private val deviceId: String
) : (Retrofit) -> SingleSource<DeviceMoshi> {

    override fun invoke(locator: Retrofit): SingleSource<DeviceMoshi> {
        val deviceApi: DeviceApi = locator.create(DeviceApi::class.java)
        return deviceApi.initDevice(deviceId)
    }
}
