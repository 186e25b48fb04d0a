/*
 * Turns a password change into a function of Retrofit: each invoke creates a UserApi proxy and
 * passes id, password and the nullable flag straight to changeUserPassword.
 */
package app.cloud

import app.api.UserApi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

internal class ChangeUserPassword(
  private val id: String,
  private val password: String,
  private val flag: Boolean?
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(UserApi::class.java).changeUserPassword(id, password, flag)
}
