package app.cloud

import app.api.VerificationApi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * The phone string is the only value passed to sendSms.
 */
internal class RemoveMessageSet(
  private val phone: String
) : (v_2) -> r_2<j0_2> {
  override fun invoke(locator: v_2): r_2<j0_2> =
      locator.b(VerificationApi::class.java).sendSms(phone)
}
