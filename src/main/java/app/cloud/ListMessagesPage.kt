/*
 * Holds from and to bounds and a type string; invoke passes all three in that order to
 * MessageApi.getBroadcastMessages, returning a PageMoshi of MessageContentMoshi.
 */
package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.PageMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class ListMessagesPage(
  private val from: Long,
  private val to: Long,
  private val type: String
) : (Retrofit) -> SingleSource<PageMoshi<MessageContentMoshi>> {
  override fun invoke(locator: Retrofit): SingleSource<PageMoshi<MessageContentMoshi>> =
      locator.create(MessageApi::class.java).getBroadcastMessages(from, to, type)
}
