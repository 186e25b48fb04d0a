@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package coroutines

import coroutines.intrinsics.createCoroutineUnintercepted
import coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.coroutines.Continuation

object CoroutineStarter {

    /**
     * A Throwable from starting or resuming is first delivered to d as a failure and then rethrown
     * to the caller. l may be null; kotlinx.coroutines 1.10 takes no cancellation handler when
     * resuming, so it is not used.
     */
    fun <R, T> startCoroutineCancellable(
            p: Function2<in R, in Continuation<in T>, out Any?>,
            o: R,
            d: Continuation<in T>,
            l: Function1<in Throwable, Unit>? = null) {
        try {
            val intercepted = p.createCoroutineUnintercepted(o, d).intercepted()
            intercepted.resumeCancellableWith(Result.success(Unit))
        } catch (ex: Throwable) {
            resumeWithException(d, ex)
        }
    }

    /**
     * Failures are reported to completion rather than to d, and are then rethrown.
     */
    fun resumeUnitCancellable(d: Continuation<in Unit>, completion: Continuation<*>) {
        try {
            val intercepted = d.intercepted()
            intercepted.resumeCancellableWith(Result.success(Unit))
        } catch (ex: Throwable) {
            resumeWithException(completion, ex)
        }
    }

    // Resumes the continuation with the failure, then rethrows it.
    private fun resumeWithException(d: Continuation<*>, e: Throwable) {
        (d as Continuation<Any?>).resumeWith(Result.failure(e))
        throw e
    }
}
