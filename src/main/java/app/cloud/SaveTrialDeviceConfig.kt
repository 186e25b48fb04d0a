/*
 * Holds an id and a TrialDeviceConfigMoshi; invoke sends both to TrialApi.updateTrialConfig and
 * returns the raw ResponseBody source.
 */
package app.cloud

import app.api.TrialApi
import com.dorrinia.android.common_models.moshi.TrialDeviceConfigMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

internal class SaveTrialDeviceConfig(
  private val id: String,
  private val config: TrialDeviceConfigMoshi
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(TrialApi::class.java).updateTrialConfig(id, config)
}
