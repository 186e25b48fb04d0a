package app.cloud

import app.api.UserApi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * The captured id is the only argument to UserApi.getUserAccount.
 */
internal class FetchUserAccount(
  private val id: String
) : (v_2) -> r_2<j0_2> {
  override fun invoke(locator: v_2): r_2<j0_2> =
      locator.b(UserApi::class.java).getUserAccount(id)
}
