package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import d9.v_2
import j5.r_2

/**
 * deviceId and property are both Strings, so a swapped pair still compiles.
 */
internal class FetchDeviceStatus(
  private val deviceId: String,
  private val property: String
) : (v_2) -> r_2<DeviceMoshi> {
  override fun invoke(locator: v_2): r_2<DeviceMoshi> =
      locator.b(DeviceApi::class.java).deleteDeviceProperty(deviceId, property)
}
