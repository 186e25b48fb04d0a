/*
 * Holds a UserMoshi, a name and a nullable flag and forwards them unchanged to
 * UserApi.updateUserWithFlag, returning a UserMoshi source.
 */
package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class UpdateUserWithFlag(
  private val user: UserMoshi,
  private val name: String,
  private val flag: Boolean?
) : (Retrofit) -> SingleSource<UserMoshi> {
  override fun invoke(locator: Retrofit): SingleSource<UserMoshi> =
      locator.create(UserApi::class.java).updateUserWithFlag(user, name, flag)
}
