/*
 * Holds a Long message id and a flag; invoke passes both to MessageApi.updateBroadcastMessageRead
 * and returns the ResponseBody source.
 */
package app.cloud

import app.api.MessageApi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

internal class MarkMessageRead(
  private val id: Long,
  private val flag: Boolean
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(MessageApi::class.java).updateBroadcastMessageRead(id, flag)
}
