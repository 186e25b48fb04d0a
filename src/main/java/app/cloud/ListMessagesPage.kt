package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.PageMoshi
import d9.v_2
import j5.r_2

internal class ListMessagesPage(
  private val from: Long,
  private val to: Long,
  private val type: String
) : (v_2) -> r_2<PageMoshi<MessageContentMoshi>> {
  /**
   * from and to are both Long, so passing them in the wrong order still compiles.
   */
  override fun invoke(locator: v_2): r_2<PageMoshi<MessageContentMoshi>> =
      locator.b(MessageApi::class.java).getBroadcastMessages(from, to, type)
}
