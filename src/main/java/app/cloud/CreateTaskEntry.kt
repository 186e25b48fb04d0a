package app.cloud

import app.api.TaskApi
import com.dorrinia.android.common_models.moshi.TaskMoshi
import d9.v_2
import j5.r_2

/**
 * id and value are both Strings, so a swapped pair still compiles.
 */
internal class CreateTaskEntry(
  private val id: String,
  private val value: String
) : (v_2) -> r_2<TaskMoshi> {
  override fun invoke(locator: v_2): r_2<TaskMoshi> =
      locator.b(TaskApi::class.java).getTask(id, value)
}
