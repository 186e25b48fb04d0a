/*
 * Holds an id, a UserMoshi and a value string; invoke forwards all three, in that order, to
 * UserApi.modifyUserFields and returns a UserMoshi source.
 */
package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class ModifyUserFields(
  private val id: String,
  private val user: UserMoshi,
  private val value: String
) : (Retrofit) -> SingleSource<UserMoshi> {
  override fun invoke(locator: Retrofit): SingleSource<UserMoshi> =
      locator.create(UserApi::class.java).modifyUserFields(id, user, value)
}
