/*
 * Holds page and size and requests that page from DeviceApi.getAvailableVoiceList, yielding a
 * PageMoshi of VoiceMoshi entries.
 */
package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.PageMoshi
import com.dorrinia.android.common_models.moshi.VoiceMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class ListDevicesPage(
  private val page: Int,
  private val size: Int
) : (Retrofit) -> SingleSource<PageMoshi<VoiceMoshi>> {
  override fun invoke(locator: Retrofit): SingleSource<PageMoshi<VoiceMoshi>> {
    // Retrofit.create is called on every invoke, so each call gets its own proxy.
    val api = locator.create(DeviceApi::class.java)

    return api.getAvailableVoiceList(page, size)
  }
}
