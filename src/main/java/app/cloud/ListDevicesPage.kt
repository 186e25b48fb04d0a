package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.PageMoshi
import com.dorrinia.android.common_models.moshi.VoiceMoshi
import d9.v_2
import j5.r_2

internal class ListDevicesPage(
  private val page: Int,
  private val size: Int
) : (v_2) -> r_2<PageMoshi<VoiceMoshi>> {
  override fun invoke(locator: v_2): r_2<PageMoshi<VoiceMoshi>> {
    val api = locator.b(DeviceApi::class.java)

    // page and size are both Int, so the compiler would not catch them being swapped.
    return api.getVoiceList(page, size)
  }
}
