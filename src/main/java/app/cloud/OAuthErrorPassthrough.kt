/*
 * Forwards a Throwable straight to a SingleEmitter of OAuthMoshi. The non-null parameter type
 * leaves no null case to replace.
 */
package app.cloud

import com.dorrinia.android.common_models.moshi.OAuthMoshi
import io.reactivex.SingleEmitter

internal class OAuthErrorPassthrough(
    private val emitter: SingleEmitter<OAuthMoshi>,
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        emitter.onError(it)
    }
}
