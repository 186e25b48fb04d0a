package app.cloud

import app.api.InvitationApi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * id and name are both Strings, so a swapped pair still compiles.
 */
internal class LoadBindings(
  private val id: String,
  private val name: String
) : (v_2) -> r_2<j0_2> {
  override fun invoke(locator: v_2): r_2<j0_2> =
      locator.b(InvitationApi::class.java).acceptInvitation(id, name)
}
