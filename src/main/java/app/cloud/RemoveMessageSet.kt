/*
 * Captures one phone string and, on invoke, hands it to VerificationApi.sendSms, returning the raw
 * ResponseBody source.
 */
package app.cloud

import app.api.VerificationApi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

internal class RemoveMessageSet(
  private val phone: String
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(VerificationApi::class.java).sendSms(phone)
}
