/*
 * Holds an id and a UserMoshi; invoke passes both to UserApi.replaceUserProfile and returns its
 * UserMoshi source.
 */
package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class ReplaceUserProfile(
  private val id: String,
  private val user: UserMoshi
) : (Retrofit) -> SingleSource<UserMoshi> {
  override fun invoke(locator: Retrofit): SingleSource<UserMoshi> =
      locator.create(UserApi::class.java).replaceUserProfile(id, user)
}
