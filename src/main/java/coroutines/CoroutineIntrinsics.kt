@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation

object CoroutineIntrinsics {
    /**
     * Unlike CoroutineStarter, a failure here is only delivered to the completion and is never
     * rethrown.
     */
    fun <R, T> startCoroutineSafely(p: Function2<in R, in Continuation<in T>, out Any?>, o: R, d: Continuation<in T>) {
        val completion = probeCoroutineCreated(d) as Continuation<Any?>
        var result: Any? = null
        try {
            val cxt = d.context
            // The saved state is restored in the finally below, so it is put back even when p
            // throws.
            val threadState = updateThreadContext(cxt, null as Any?)
            try {
                result = p.invoke(o, completion)
            } finally {
                restoreThreadContext(cxt, threadState)
            }
        } catch (ex: Throwable) {
            completion.resumeWith(Result.failure(ex))
            return
        }
        // When p returns COROUTINE_SUSPENDED, completion is not resumed here.
        if (result !== COROUTINE_SUSPENDED) completion.resumeWith(Result.success(result))
    }

    /**
     * A throw from p is wrapped in CompletedExceptionally so it passes through makeCompletingOnce
     * like any other result. Only a CompletedExceptionally that makeCompletingOnce returns is
     * rethrown, as its cause.
     */
    internal fun <T, R> undispatchedResult(v: ScopeCoroutine<in T>, o: R, p: Function2<in R, in Continuation<in T>, out Any?>): Any? {
        val start: Any? = try {
            p.invoke(o, v)
        } catch (ex: Throwable) {
            CompletedExceptionally(ex)
        }
        // Both the COROUTINE_SUSPENDED marker from p and COMPLETING_WAITING_CHILDREN from
        // makeCompletingOnce end in COROUTINE_SUSPENDED being returned.
        return if (start === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else {
            val state0 = v.makeCompletingOnce(start)
            if (state0 === COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED else if (state0 is CompletedExceptionally) throw state0.cause else state0.unboxState()
        }
    }
}
