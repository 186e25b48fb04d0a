/*
 * Calls UserApi.getUserId for a fixed user id. The Response<Void> it yields is the input type
 * UserIdExtractor reads the user id header from.
 */
package app.cloud

import app.api.UserApi
import io.reactivex.SingleSource
import retrofit2.Response
import retrofit2.Retrofit

internal class UserLogoutRequest(
    private val userId: String
) : (Retrofit) -> SingleSource<Response<Void>> {

    override fun invoke(locator: Retrofit): SingleSource<Response<Void>> {
        return locator.create(UserApi::class.java)
            .getUserId(userId)
    }
}
