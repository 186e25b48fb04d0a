/*
 * Wraps one DeviceApi.getFirmwareList call for a fixed device id, yielding the pending list of
 * FirmwareMoshi from whichever Retrofit is passed.
 */
package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.FirmwareMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class FirmwareListRequest(
    private val deviceId: String
) : (Retrofit) -> SingleSource<List<FirmwareMoshi>> {

    override fun invoke(locator: Retrofit): SingleSource<List<FirmwareMoshi>> {

        return locator.create(DeviceApi::class.java)
            .getFirmwareList(deviceId)
    }
}
