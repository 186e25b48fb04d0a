package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import d9.v_2
import j5.r_2

/**
 * The device object is sent together with the id, unchanged, on each call.
 */
internal class UpdateDevice(
  private val id: String,
  private val device: DeviceMoshi
) : (v_2) -> r_2<DeviceMoshi> {
  override fun invoke(locator: v_2): r_2<DeviceMoshi> =
      locator.b(DeviceApi::class.java).updateDevice(id, device)
}
