package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserMoshi
import d9.v_2
import j5.r_2

/**
 * The captured id is the only argument to UserApi.removeUser.
 */
internal class RemoveUser(
  private val id: String
) : (v_2) -> r_2<UserMoshi> {
  override fun invoke(locator: v_2): r_2<UserMoshi> =
      locator.b(UserApi::class.java).removeUser(id)
}
