package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.MessageReadMoshi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * The message object is sent as is to markBroadcastMessagesRead.
 */
internal class MarkMessageReadBatch(
  private val message: MessageReadMoshi
) : (v_2) -> r_2<j0_2> {
  override fun invoke(locator: v_2): r_2<j0_2> =
      locator.b(MessageApi::class.java).markBroadcastMessagesRead(message)
}
