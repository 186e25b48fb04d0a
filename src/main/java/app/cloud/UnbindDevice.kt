/*
 * Holds a device id and a user id; invoke passes them, device id first, to
 * DeviceApi.removeDeviceUser.
 */
package app.cloud

import app.api.DeviceApi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

internal class UnbindDevice(
  private val deviceId: String,
  private val userId: String
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(DeviceApi::class.java).removeDeviceUser(deviceId, userId)
}
