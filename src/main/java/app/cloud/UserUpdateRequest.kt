/*
 * Wraps one UserApi.updateUser call with a fixed user id and UserMoshi as a function from a
 * Retrofit to the pending updated UserMoshi.
 */
package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class UserUpdateRequest(
    private val userId: String,
    private val user: UserMoshi
) :
    (Retrofit) -> SingleSource<UserMoshi> {

    override fun invoke(locator: Retrofit): SingleSource<UserMoshi> {
        val userApi: UserApi = locator.create(UserApi::class.java)
        return userApi.updateUser(userId, user)
    }
}
