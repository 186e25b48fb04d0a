package app.device3

import alexa.errorHandler
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Runs a preparing phase, then a rebooting phase. retryCount bounds each phase, and restart
 * resumes whichever phase state records.
 */
class RebootController(
    val delegateRef: WeakReference<UpdateListener>
) : RetryPolicy {
    private val disposables = m5.a_2()
    private var retryCount = 0
    var state = ConnectionState.PREPARING
        private set

    /**
     * Clears only the counter. state and any running subscriptions are kept.
     */
    override fun reset() {
        retryCount = 0
    }

    override fun dispose() {
        disposables.g()
    }

    override fun restart() {
        when (state) {
            ConnectionState.PREPARING -> startPreparing()
            ConnectionState.REBOOTING -> startRebooting()
        }
    }

    private fun startPreparing() {
        state = ConnectionState.PREPARING
        // Continues while fewer than 6 attempts are counted. retryCount grows only in the last
        // callback, which also calls onFinish.
        val observable = j5.j_2.w(Companion.INITIAL_DELAY, TimeUnit.SECONDS, h6.a_2.a())
            .N { retryCount < Companion.PREPARE_MAX_RETRIES }
            .z(l5.a_2.a())
        val sub = g6.a_2.e(observable, errorHandler, {
            startRebooting()
        }, {
            retryCount++
            delegateRef.get()?.onFinish()
        })
        disposables.c(sub)
    }

    private fun startRebooting() {
        state = ConnectionState.REBOOTING
        // The 60-attempt reboot budget counts from zero, not from attempts used while preparing.
        reset()
        val observable = j5.j_2.w(Companion.REBOOT_INTERVAL, TimeUnit.SECONDS, h6.a_2.a())
            .N { retryCount < Companion.REBOOT_MAX_RETRIES }
            .z(l5.a_2.a())
        val sub = g6.a_2.e(observable, errorHandler, {
            delegateRef.get()?.onStart()
        }, {
            retryCount++
            delegateRef.get()?.onProgress()
        })
        disposables.c(sub)
    }

    companion object {
        private const val INITIAL_DELAY = 5L
        private const val REBOOT_INTERVAL = 10L
        private const val PREPARE_MAX_RETRIES = 6
        private const val REBOOT_MAX_RETRIES = 60
    }
}
