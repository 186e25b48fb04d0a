/*
 * Captures one id and returns TaskApi.getSweepTotal for it, typed as a source of SweepTotalMoshi,
 * each time it is invoked.
 */
package app.cloud

import app.api.TaskApi
import com.dorrinia.android.common_models.moshi.SweepTotalMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class FetchSweepTotal(
  private val id: String
) : (Retrofit) -> SingleSource<SweepTotalMoshi> {
  override fun invoke(locator: Retrofit): SingleSource<SweepTotalMoshi> =
      locator.create(TaskApi::class.java).getSweepTotal(id)
}
