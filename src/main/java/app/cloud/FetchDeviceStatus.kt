/*
 * Holds a device id and a property name; invoke passes both to DeviceApi.deleteDeviceProperty and
 * returns the resulting DeviceMoshi source.
 */
package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class FetchDeviceStatus(
  private val deviceId: String,
  private val property: String
) : (Retrofit) -> SingleSource<DeviceMoshi> {
  override fun invoke(locator: Retrofit): SingleSource<DeviceMoshi> =
      locator.create(DeviceApi::class.java).deleteDeviceProperty(deviceId, property)
}
