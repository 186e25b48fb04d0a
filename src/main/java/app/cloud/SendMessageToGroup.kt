/*
 * Holds an address, a subject and a body and passes them to VerificationApi.sendEmail with the
 * fourth argument fixed to true.
 */
package app.cloud

import app.api.VerificationApi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

internal class SendMessageToGroup(
  private val address: String,
  private val subject: String,
  private val body: String
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(VerificationApi::class.java).sendEmail(address, subject, body, true)
}
