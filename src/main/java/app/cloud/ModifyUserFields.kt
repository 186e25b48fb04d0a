package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserMoshi
import d9.v_2
import j5.r_2

/**
 * id, user and value are passed on in the same order as declared.
 */
internal class ModifyUserFields(
  private val id: String,
  private val user: UserMoshi,
  private val value: String
) : (v_2) -> r_2<UserMoshi> {
  override fun invoke(locator: v_2): r_2<UserMoshi> =
      locator.b(UserApi::class.java).modifyUserFields(id, user, value)
}
