/*
 * Forwards a failure to a SingleEmitter of OAuthMoshi. When the Throwable is null, it substitutes
 * a new UnknownError.
 */
package app.cloud

import com.dorrinia.android.common_models.moshi.OAuthMoshi
import io.reactivex.SingleEmitter

internal class OAuthErrorCallback(
    private val emitter: SingleEmitter<OAuthMoshi>,
) : (Throwable?) -> Unit {

    override fun invoke(p1: Throwable?) {
        emitter.onError(p1 ?: UnknownError())
    }
}
