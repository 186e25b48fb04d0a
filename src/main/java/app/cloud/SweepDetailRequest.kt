package app.cloud

import app.api.TaskApi
import com.dorrinia.android.common_models.moshi.SweepDetailMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class SweepDetailRequest (private val taskId: String, private val deviceId: String) :
    (Retrofit) -> SingleSource<SweepDetailMoshi> {

  /**
   * getSweepDetail takes deviceId then taskId; both are Strings, so a swap still compiles.
   */
  override fun invoke(locator: Retrofit): SingleSource<SweepDetailMoshi> {
    return locator.create(TaskApi::class.java)
        .getSweepDetail(deviceId, taskId)
  }
}
