package app.cloud

import app.api.UserApi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * flag may be null and is passed on unchanged, never defaulted.
 */
internal class ChangeUserPassword(
  private val id: String,
  private val password: String,
  private val flag: Boolean?
) : (v_2) -> r_2<j0_2> {
  override fun invoke(locator: v_2): r_2<j0_2> =
      locator.b(UserApi::class.java).changeUserPassword(id, password, flag)
}
