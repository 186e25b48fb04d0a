/*
 * Wraps a MessageDeleteMoshi payload; invoke builds a MessageApi proxy and passes the whole
 * payload to deleteBroadcastMessages, yielding the raw ResponseBody source.
 */
package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

internal class DeleteMessage(
  private val messages: MessageDeleteMoshi
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(MessageApi::class.java).deleteBroadcastMessages(messages)
}
