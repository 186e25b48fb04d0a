package app.cloud

import app.api.SupplyApi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * id and count are passed on in declaration order on every call.
 */
internal class QueryPagedItems(
  private val id: String,
  private val count: Int
) : (v_2) -> r_2<j0_2> {
  override fun invoke(locator: v_2): r_2<j0_2> =
      locator.b(SupplyApi::class.java).resetSupplyCategory(id, count)
}
