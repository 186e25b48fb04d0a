package app.cloud

import com.dorrinia.android.common_models.moshi.OAuthMoshi
import j5.o_2

internal class OAuthErrorPassthrough(
    private val emitter: o_2<OAuthMoshi>,
) : (Throwable) -> Unit {

    /**
     * The parameter type excludes null, so the error is forwarded without a fallback.
     */
    override fun invoke(it: Throwable) {
        emitter.onError(it)
    }
}
