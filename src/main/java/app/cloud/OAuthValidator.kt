/*
 * Returns an OAuthMoshi unchanged once CloudClient.initUserRetrofitsWith succeeds for it.
 * Otherwise it throws RetrofitCreationException to whatever applied this function.
 */
package app.cloud

import app.error.RetrofitCreationException
import com.dorrinia.android.common_models.moshi.OAuthMoshi

internal class OAuthValidator(
    private val client: CloudClient,
) : (OAuthMoshi) -> OAuthMoshi {

    override fun invoke(p1: OAuthMoshi): OAuthMoshi {
        val success = CloudClient.initUserRetrofitsWith(client, p1)
        if (!success) {
            throw RetrofitCreationException()
        }

        return p1
    }

}
