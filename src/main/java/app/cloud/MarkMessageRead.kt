package app.cloud

import app.api.MessageApi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * Here id is a Long, unlike the String ids in the other requests.
 */
internal class MarkMessageRead(
  private val id: Long,
  private val flag: Boolean
) : (v_2) -> r_2<j0_2> {
  override fun invoke(locator: v_2): r_2<j0_2> =
      locator.b(MessageApi::class.java).updateBroadcastMessageRead(id, flag)
}
