package app.cloud

import app.api.TaskApi
import com.dorrinia.android.common_models.moshi.SweepTotalMoshi
import d9.v_2
import j5.r_2

/**
 * Each call forwards the captured id to TaskApi.getSweepTotal.
 */
internal class FetchSweepTotal(
  private val id: String
) : (v_2) -> r_2<SweepTotalMoshi> {
  override fun invoke(locator: v_2): r_2<SweepTotalMoshi> =
      locator.b(TaskApi::class.java).getSweepTotal(id)
}
