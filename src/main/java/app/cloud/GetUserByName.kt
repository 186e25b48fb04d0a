/*
 * Captures one id and passes it as the sole argument to UserApi.getUserByName, returning a source
 * of UserMoshi.
 */
package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal class GetUserByName(
  private val id: String
) : (Retrofit) -> SingleSource<UserMoshi> {
  override fun invoke(locator: Retrofit): SingleSource<UserMoshi> =
      locator.create(UserApi::class.java).getUserByName(id)
}
