package app.cloud

import app.api.MessageApi
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * The messages object is sent as is to deleteDeviceMessages.
 */
internal class PurgeMessage(
  private val messages: MessageDeleteMoshi
) : (v_2) -> r_2<j0_2> {
  override fun invoke(locator: v_2): r_2<j0_2> =
      locator.b(MessageApi::class.java).deleteDeviceMessages(messages)
}
