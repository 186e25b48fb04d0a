package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.FirmwareMoshi
import j5.r_2
import retrofit2.Retrofit

internal class FirmwareListRequest(
    private val deviceId: String
) : (Retrofit) -> r_2<List<FirmwareMoshi>> {

    /**
     * A new DeviceApi proxy is created per call; the result is the firmware list for deviceId.
     */
    override fun invoke(locator: Retrofit): r_2<List<FirmwareMoshi>> {

        return locator.create(DeviceApi::class.java)
            .getFirmwareList(deviceId)
    }
}
