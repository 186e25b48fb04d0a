package app.cloud

import app.api.TaskApi
import com.dorrinia.android.common_models.moshi.TaskMoshi
import d9.v_2
import j5.r_2

internal class ListTasksPage(
  private val id: String,
  private val count: Int,
  private val status: String,
  private val type: String,
  private val flag: Boolean
) : (v_2) -> r_2<List<TaskMoshi>> {
  /**
   * status, type and flag are passed by name, so reordering getTasks parameters cannot mix them
   * up.
   */
  override fun invoke(locator: v_2): r_2<List<TaskMoshi>> {
    val api = locator.b(TaskApi::class.java)

    // The third and fourth parameters keep their default values
    return api.getTasks(id, count, status = status, type = type, flag = flag)
  }
}
