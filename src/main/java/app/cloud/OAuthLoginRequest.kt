package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.OAuthMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import j5.r_2
import retrofit2.Retrofit

internal class OAuthLoginRequest(
    private val user: UserMoshi
) : (Retrofit) -> r_2<OAuthMoshi> {

    /**
     * Sends user to login and yields the OAuthMoshi the server returns.
     */
    override fun invoke(locator: Retrofit): r_2<OAuthMoshi> {
        return locator.create(UserApi::class.java)
            .login(user)
    }
}
