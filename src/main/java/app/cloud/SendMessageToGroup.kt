package app.cloud

import app.api.VerificationApi
import d9.v_2
import j5.r_2
import x7.j0_2

internal class SendMessageToGroup(
  private val address: String,
  private val subject: String,
  private val body: String
) : (v_2) -> r_2<j0_2> {
  /**
   * The fourth sendEmail argument is always true for this call.
   */
  override fun invoke(locator: v_2): r_2<j0_2> =
      locator.b(VerificationApi::class.java).sendEmail(address, subject, body, true)
}
