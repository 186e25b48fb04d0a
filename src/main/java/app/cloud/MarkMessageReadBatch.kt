/*
 * Wraps one MessageReadMoshi payload and sends it whole to MessageApi.markBroadcastMessagesRead on
 * invoke, returning the raw ResponseBody source.
 */
package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.MessageReadMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

internal class MarkMessageReadBatch(
  private val message: MessageReadMoshi
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(MessageApi::class.java).markBroadcastMessagesRead(message)
}
