/*
 * Holds an id and a DeviceMoshi; invoke passes both to DeviceApi.updateDevice and returns the
 * resulting DeviceMoshi source.
 */
package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class UpdateDevice(
  private val id: String,
  private val device: DeviceMoshi
) : (Retrofit) -> SingleSource<DeviceMoshi> {
  override fun invoke(locator: Retrofit): SingleSource<DeviceMoshi> =
      locator.create(DeviceApi::class.java).updateDevice(id, device)
}
