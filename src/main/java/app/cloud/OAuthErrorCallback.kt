package app.cloud

import com.dorrinia.android.common_models.moshi.OAuthMoshi
import j5.o_2

internal class OAuthErrorCallback(
    private val emitter: o_2<OAuthMoshi>,
) : (Throwable?) -> Unit {

    override fun invoke(p1: Throwable?) {
        // A null error still fails the emitter, as UnknownError.
        emitter.onError(p1 ?: UnknownError())
    }
}
