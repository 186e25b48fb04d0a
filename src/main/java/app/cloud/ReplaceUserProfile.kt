package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserMoshi
import d9.v_2
import j5.r_2

/**
 * The whole user object is sent together with the id on each call.
 */
internal class ReplaceUserProfile(
  private val id: String,
  private val user: UserMoshi
) : (v_2) -> r_2<UserMoshi> {
  override fun invoke(locator: v_2): r_2<UserMoshi> =
      locator.b(UserApi::class.java).replaceUserProfile(id, user)
}
