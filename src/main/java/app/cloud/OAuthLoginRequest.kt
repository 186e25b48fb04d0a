/*
 * Sends a UserMoshi to UserApi.login and yields the pending OAuthMoshi. That type matches the
 * input of the OAuth callbacks and validator in this package.
 */
package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.OAuthMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class OAuthLoginRequest(
    private val user: UserMoshi
) : (Retrofit) -> SingleSource<OAuthMoshi> {

    override fun invoke(locator: Retrofit): SingleSource<OAuthMoshi> {
        return locator.create(UserApi::class.java)
            .login(user)
    }
}
