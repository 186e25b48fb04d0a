/*
 * Stateless singleton; each invoke creates a TrialApi proxy and returns getTrialDevices, a source
 * of a TrialDeviceMoshi list.
 */
package app.cloud

import app.api.TrialApi
import com.dorrinia.android.common_models.moshi.TrialDeviceMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal object ListTrialDevices
    : (Retrofit) -> SingleSource<List<TrialDeviceMoshi>> {
  override fun invoke(locator: Retrofit): SingleSource<List<TrialDeviceMoshi>> =
      locator.create(TrialApi::class.java).getTrialDevices()
}
