package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import d9.v_2
import j5.r_2

/**
 * deviceId is fixed at construction; every invoke asks for that same device.
 */
class DeviceFetcher(private val deviceId: String): (v_2) -> r_2<out DeviceMoshi> {
    override fun invoke(serviceLocator: v_2): r_2<out DeviceMoshi> {
        return serviceLocator.b(DeviceApi::class.java).getDeviceProperties(deviceId)
    }
}
