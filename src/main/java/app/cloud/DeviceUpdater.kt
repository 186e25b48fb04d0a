/*
 * Sends a stored DeviceMoshi as the new properties of one device through DeviceApi, returning the
 * DeviceMoshi from the reply as a SingleSource.
 */
package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

class DeviceUpdater(private val deviceId: String, private val device: DeviceMoshi): (Retrofit) -> SingleSource<out DeviceMoshi>{
    override fun invoke(serviceLocator: Retrofit): SingleSource<out DeviceMoshi> {
        return serviceLocator.create(DeviceApi::class.java).updateDeviceProperties(deviceId,device)
    }

}
