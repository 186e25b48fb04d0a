/*
 * Stateless singleton that, on each invoke, creates a UserApi proxy and returns its getCurrentUser
 * source of UserMoshi.
 */
package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal object FetchCurrentUser : (Retrofit) -> SingleSource<UserMoshi> {
  override fun invoke(locator: Retrofit): SingleSource<UserMoshi> =
      locator.create(UserApi::class.java).getCurrentUser()
}
