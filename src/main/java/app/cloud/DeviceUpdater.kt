package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import d9.v_2
import j5.r_2

/**
 * deviceId picks the target device; device is sent as the body unchanged.
 */
class DeviceUpdater(private val deviceId: String, private val device: DeviceMoshi): (v_2) -> r_2<out DeviceMoshi>{
    override fun invoke(serviceLocator: v_2): r_2<out DeviceMoshi> {
        return serviceLocator.b(DeviceApi::class.java).updateDeviceProperties(deviceId,device)
    }

}
