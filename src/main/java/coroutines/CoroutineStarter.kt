package coroutines

import app.callback2.l_2
import app.callback2.p_2
import kotlinx.coroutines.internal.e_2
import app.lazy.a0_2
import app.lazy.m_2
import app.lazy.n_2
import z6.d_2

object CoroutineStarter {

    /**
     * A Throwable from starting or resuming is first delivered to d as a failure and then rethrown
     * to the caller. l is passed through unchanged and may be null.
     */
    fun <R, T> startCoroutineCancellable(
            p: p_2<in R, in d_2<in T>, out Any?>,
            o: R,
            d: d_2<in T>,
            l: l_2<in Throwable, a0_2>? = null) {
        try {
            val intercepted = a7.b_2.b(a7.b_2.a(p, o, d))
            e_2.b(intercepted, m_2.a(a0_2.a), l)
        } catch (ex: Throwable) {
            resumeWithException(d, ex)
        }
    }

    /**
     * Failures are reported to completion rather than to d, and are then rethrown.
     */
    fun resumeUnitCancellable(d: d_2<in a0_2>, completion: d_2<*>) {
        try {
            val intercepted = a7.b_2.b(d)
            e_2.c(intercepted, m_2.a(a0_2.a), null, 2, null)
        } catch (ex: Throwable) {
            resumeWithException(completion, ex)
        }
    }

    // Resumes the continuation with the failure, then rethrows it.
    private fun resumeWithException(d: d_2<*>, e: Throwable) {
        (d as d_2<Any?>).d(m_2.a(n_2.a(e)))
        throw e
    }
}
