package coroutines

import b7.h_2
import app.callback2.p_2
import kotlinx.coroutines.internal.a0_2
import kotlinx.coroutines.internal.v_2
import r7.o1_2
import r7.u_2
import app.lazy.m_2
import app.lazy.n_2
import z6.d_2

object CoroutineIntrinsics {
    /**
     * Unlike CoroutineStarter, a failure here is only delivered to the completion and is never
     * rethrown.
     */
    fun <R, T> startCoroutineSafely(p: p_2<in R, in d_2<in T>, out Any?>, o: R, d: d_2<in T>) {
        val completion = h_2.a(d) as d_2<Any?>
        var result: Any? = null
        try {
            val cxt = d.getContext()
            // The saved state is restored in the finally below, so it is put back even when p.j
            // throws.
            val threadState = a0_2.c(cxt, null as Any?)
            try {
                result = p.j(o, completion)
            } finally {
                a0_2.a(cxt, threadState)
            }
        } catch (ex: Throwable) {
            completion.d(m_2.a(n_2.a(ex)))
            return
        }
        // When p.j returns the same object as a7.b_2.c(), completion is not resumed here.
        if (result !== a7.b_2.c()) completion.d(m_2.a(result))
    }

    /**
     * A throw from p.j is wrapped in u_2 so it passes through v.V like any other result. Only a
     * u_2 that v.V returns is rethrown, as its field a.
     */
    fun <T, R> undispatchedResult(v: v_2<in T>, o: R, p: p_2<in R, in d_2<in T>, out Any?>): Any? {
        val start: Any? = try {
            p.j(o, v)
        } catch (ex: Throwable) {
            u_2(ex)
        }
        // Both the a7.b_2.c() marker from p.j and o1_2.b from v.V end in that same marker being
        // returned.
        return if (start === a7.b_2.c()) a7.b_2.c() else {
            val state0 = v.V(start)
            if (state0 === o1_2.b) a7.b_2.c() else if (state0 is u_2) throw state0.a else o1_2.h(state0)
        }
    }
}
