/*
 * Captures one device id and fetches it through DeviceApi.getDevice, returning a DeviceMoshi
 * source.
 */
package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class ResetDevice(
  private val id: String
) : (Retrofit) -> SingleSource<DeviceMoshi> {
  override fun invoke(locator: Retrofit): SingleSource<DeviceMoshi> {
    val api = locator.create(DeviceApi::class.java)

    // Both withUsers and withOwner are fixed to true, so this class cannot ask for the device
    // without them.
    return api.getDevice(id, withUsers = true, withOwner = true)
  }
}
