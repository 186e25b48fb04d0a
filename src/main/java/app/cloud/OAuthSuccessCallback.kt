/*
 * Hands a received OAuthMoshi to CloudClient.initClientWith. It completes the emitter with that
 * same OAuthMoshi on success, or with InvalidAuthInfoException on failure.
 */
package app.cloud

import app.error.InvalidAuthInfoException
import com.dorrinia.android.common_models.moshi.OAuthMoshi
import io.reactivex.SingleEmitter

internal class OAuthSuccessCallback(
    private val client: CloudClient,
    private val emitter: SingleEmitter<OAuthMoshi>,
) : (OAuthMoshi?) -> Unit {

    override fun invoke(p1: OAuthMoshi?) {
        // A null p1 throws NullPointerException out of invoke here instead of reaching the
        // emitter.
        val success = CloudClient.initClientWith(client, p1!!)
        if (success) {
            emitter.onSuccess(p1)
        } else {
            emitter.onError(InvalidAuthInfoException())
        }
    }
}
