package app.cloud

import app.api.DeviceApi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * deviceId comes before userId; both are Strings, so swapping still compiles.
 */
internal class UnbindDevice(
  private val deviceId: String,
  private val userId: String
) : (v_2) -> r_2<j0_2> {
  override fun invoke(locator: v_2): r_2<j0_2> =
      locator.b(DeviceApi::class.java).removeDeviceUser(deviceId, userId)
}
