package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import d9.v_2
import j5.r_2

internal class ResetDevice(
  private val id: String
) : (v_2) -> r_2<DeviceMoshi> {
  override fun invoke(locator: v_2): r_2<DeviceMoshi> {
    val api = locator.b(DeviceApi::class.java)

    // Both refresh flags are always true for this request.
    return api.getDevice(id, updateState = true, updateCapabilities = true)
  }
}
