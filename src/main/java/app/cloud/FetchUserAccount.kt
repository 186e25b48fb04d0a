package app.cloud

import app.api.UserApi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

/**
 * The captured id is the only argument to UserApi.deleteUser.
 */
internal class FetchUserAccount(
  private val id: String
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(UserApi::class.java).deleteUser(id)
}
