package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserMoshi
import d9.v_2
import j5.r_2

/**
 * This is a singleton object because the request takes no arguments.
 */
internal object FetchCurrentUser : (v_2) -> r_2<UserMoshi> {
  override fun invoke(locator: v_2): r_2<UserMoshi> =
      locator.b(UserApi::class.java).getCurrentUser()
}
