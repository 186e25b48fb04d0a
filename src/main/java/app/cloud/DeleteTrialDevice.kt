/*
 * Captures one id and, on invoke, hands it to TrialApi.cancelTrialShare, returning the unparsed
 * ResponseBody source.
 */
package app.cloud

import app.api.TrialApi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

internal class DeleteTrialDevice(
  private val id: String
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(TrialApi::class.java).cancelTrialShare(id)
}
