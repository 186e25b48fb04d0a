/*
 * Holds an id and a value and, when invoked with a Retrofit instance, returns TaskApi.getTask for
 * them as a source of TaskMoshi.
 */
package app.cloud

import app.api.TaskApi
import com.dorrinia.android.common_models.moshi.TaskMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class CreateTaskEntry(
  private val id: String,
  private val value: String
) : (Retrofit) -> SingleSource<TaskMoshi> {
  override fun invoke(locator: Retrofit): SingleSource<TaskMoshi> =
      locator.create(TaskApi::class.java).getTask(id, value)
}
