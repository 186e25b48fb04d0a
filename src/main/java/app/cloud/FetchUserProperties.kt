package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserPropertiesMoshi
import d9.v_2
import j5.r_2

/**
 * This is a singleton object because the request takes no arguments.
 */
internal object FetchUserProperties : (v_2) -> r_2<UserPropertiesMoshi> {
  override fun invoke(locator: v_2): r_2<UserPropertiesMoshi> =
      locator.b(UserApi::class.java).getUserProperties()
}
