package app.device3

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class ReconnectWatchdog(
    val delegate: WeakReference<ConnectionListener>
) : RetryPolicy {
    private val disposables = m5.a_2()
    private var suspended = false
    private var startSubscription: m5.b_2? = null
    private var timeoutSubscription: m5.b_2? = null
    /**
     * Volatile so readers on other threads see the latest count.
     */
    @Volatile
    var counter = Companion.INITIAL_COUNTER
        private set
    private var waiting = false
    private var manuallyHeld = false

    /**
     * Clears the flags but leaves counter and manuallyHeld unchanged.
     */
    override fun dispose() {
        startSubscription?.d()
        timeoutSubscription?.d()
        suspended = false
        waiting = false
    }

    override fun reset() {
        // Setting suspended makes the next check call onConnecting and arm the wait timer.
        suspended = true
        counter = 0
    }

    override fun restart() {
        val existing = startSubscription
        if (existing != null) existing.d()
        // Starts at 28, inside 12..35, so checks report connected until the count reaches 36. At
        // 36 nothing is reported; from 37 on, disconnected is reported.
        counter = Companion.TIMEOUT
        val sub = j5.j_2.w(Companion.INITIAL_DELAY, TimeUnit.SECONDS, h6.a_2.a())
            .z(l5.a_2.a())
            .H {
                if (counter in 12 until 36) {
                    delegate.get()?.onConnected()
                } else if (counter > 36) {
                    delegate.get()?.onDisconnected()
                }
                counter++
                if (shouldSkipCheck()) {
                    delegate.get()?.onConnecting()
                    armWaitTimer()
                }
            }
        disposables.c(sub)
        startSubscription = sub
    }

    /**
     * True when no wait is pending, after reset, or while held. While held, every check re-arms
     * the wait timer.
     */
    private fun shouldSkipCheck(): Boolean = !waiting || suspended || manuallyHeld

    private fun armWaitTimer() {
        timeoutSubscription?.d()
        // Arming clears suspended, so later checks skip onConnecting until the 30 s timer clears
        // waiting.
        waiting = true
        suspended = false
        val sub = j5.j_2.w(Companion.WAIT_TIMEOUT, TimeUnit.SECONDS, h6.a_2.a())
            .z(l5.a_2.a())
            .H {
                waiting = false
            }
        disposables.c(sub)
        timeoutSubscription = sub
    }

    fun setManuallyHeld(held: Boolean) {
        manuallyHeld = held
    }

    companion object {
        private const val INITIAL_DELAY = 5L
        private const val WAIT_TIMEOUT = 30L
        private const val TIMEOUT = 28
        private const val INITIAL_COUNTER = 28
    }
}
