/*
 * Runs CloudClient.initUserRetrofitsWith on an OAuthMoshi and completes the emitter with it. On
 * failure, it signals a NullPointerException with the message "unable to create retrofit".
 */
package app.cloud

import com.dorrinia.android.common_models.moshi.OAuthMoshi
import io.reactivex.SingleEmitter

internal class RetrofitCreationCallback(
    private val client: CloudClient,
    private val emitter: SingleEmitter<OAuthMoshi>,
) : (OAuthMoshi) -> Unit {

    override fun invoke(p1: OAuthMoshi) {
        val success = CloudClient.initUserRetrofitsWith(client, p1)
        if (!success) {
            emitter.onError(NullPointerException("unable to create retrofit"))
        } else {
            emitter.onSuccess(p1)
        }
    }
}
