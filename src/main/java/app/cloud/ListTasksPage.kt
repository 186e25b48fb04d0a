/*
 * Returns TaskApi.getTasks for five captured values, typed as a source of a TaskMoshi list.
 */
package app.cloud

import app.api.TaskApi
import com.dorrinia.android.common_models.moshi.TaskMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class ListTasksPage(
  private val id: String,
  private val count: Int,
  private val status: String,
  private val type: String,
  private val flag: Boolean
) : (Retrofit) -> SingleSource<List<TaskMoshi>> {
  override fun invoke(locator: Retrofit): SingleSource<List<TaskMoshi>> {
    // id and count bind by position, while status, type and flag bind by name to status, task and
    // withResult.
    val api = locator.create(TaskApi::class.java)

    // The third and fourth parameters keep their default values
    return api.getTasks(id, count, status = status, task = type, withResult = flag)
  }
}
