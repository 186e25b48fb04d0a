package app.cloud

import app.api.TaskApi
import com.dorrinia.android.common_models.moshi.SweepDetailMoshi
import j5.r_2
import retrofit2.Retrofit

internal class SweepDetailRequest (private val taskId: String, private val deviceId: String) :
    (Retrofit) -> r_2<SweepDetailMoshi> {

  /**
   * Argument order is taskId then deviceId, matching getSweepDetail; both are Strings, so a swap
   * still compiles.
   */
  override fun invoke(locator: Retrofit): r_2<SweepDetailMoshi> {
    return locator.create(TaskApi::class.java)
        .getSweepDetail(taskId, deviceId)
  }
}
