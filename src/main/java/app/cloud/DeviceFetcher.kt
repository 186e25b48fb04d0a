/*
 * Builds a DeviceApi client from the given Retrofit and returns its device-properties request for
 * one fixed device id.
 */
package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

class DeviceFetcher(private val deviceId: String): (Retrofit) -> SingleSource<out DeviceMoshi> {
    override fun invoke(serviceLocator: Retrofit): SingleSource<out DeviceMoshi> {
        return serviceLocator.create(DeviceApi::class.java).getDeviceProperties(deviceId)
    }
}
