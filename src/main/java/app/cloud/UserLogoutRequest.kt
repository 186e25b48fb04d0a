package app.cloud

import app.api.UserApi
import j5.r_2
import retrofit2.Response
import retrofit2.Retrofit

internal class UserLogoutRequest(
    private val userId: String
) : (Retrofit) -> r_2<Response<Void>> {

    /**
     * Returns Response<Void>: only the status and headers carry information, with no body.
     */
    override fun invoke(locator: Retrofit): r_2<Response<Void>> {
        return locator.create(UserApi::class.java)
            .logout(userId)
    }
}
