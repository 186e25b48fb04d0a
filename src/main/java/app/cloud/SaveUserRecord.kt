package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserMoshi
import d9.v_2
import j5.r_2

/**
 * flag may be null and is passed on unchanged, never replaced by a default.
 */
internal class SaveUserRecord(
  private val user: UserMoshi,
  private val name: String,
  private val flag: Boolean?
) : (v_2) -> r_2<UserMoshi> {
  override fun invoke(locator: v_2): r_2<UserMoshi> =
      locator.b(UserApi::class.java).saveUserRecord(user, name, flag)
}
