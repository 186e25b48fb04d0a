/*
 * Runs coroutines on a Handler's thread; delays become delayed posts, and the immediate variant
 * runs in place on that looper.
 */
package app.util.threading

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Posts blocks to [handler]. The immediate variant runs a block in place when already on the
 * handler's thread.
 */
@OptIn(InternalCoroutinesApi::class)
internal class HandlerMainDispatcher(
    private val handler: Handler,
    private val invokeImmediately: Boolean = false
) : MainDispatcherBase() {
    /**
     * The non-immediate instance builds its immediate twin once; the twin returns itself, which
     * stops the construction from recursing.
     */
    override val immediate: MainCoroutineDispatcher =
        if (invokeImmediately) this else HandlerMainDispatcher(handler, true)

    /**
     * A thread without a looper gets null here, so it dispatches too.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable { continuation.resume(Unit) }
        handler.postDelayed(block, timeMillis)
        // Cancelling removes the pending post, so a cancelled delay never resumes.
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }
}
