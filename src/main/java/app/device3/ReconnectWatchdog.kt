/*
 * Runs a 5 s check loop on the main thread that drives a ConnectionListener from a tick counter:
 * mid-range counts send requestHello and counts above 36 report onDisconnected. Each tick also
 * calls onConnecting and arms a 30 s wait, unless a wait is pending, reset has run, or the
 * watchdog is held. cancel stops both timers but leaves the counter as it is.
 */
package app.device3

import java.lang.ref.WeakReference
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ReconnectWatchdog(
    val delegate: WeakReference<ConnectionListener>
) : RetryPolicy {
    private val disposables = CompositeDisposable()
    private var suspended = false
    private var startSubscription: Disposable? = null
    private var timeoutSubscription: Disposable? = null
    @Volatile
    var counter = Companion.INITIAL_COUNTER
        private set
    private var waiting = false
    private var manuallyHeld = false

    override fun cancel() {
        startSubscription?.dispose()
        timeoutSubscription?.dispose()
        suspended = false
        waiting = false
    }

    override fun reset() {
        // A report arrived: suspended keeps the checks from calling onConnecting again.
        suspended = true
        counter = 0
    }

    override fun start() {
        val existing = startSubscription
        if (existing != null) existing.dispose()
        // Setting 28 makes hello requests begin on the first tick.
        counter = Companion.TIMEOUT
        val sub = Observable.interval(Companion.INITIAL_DELAY, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The range covers 12..35, and 36 matches neither branch. After start, ticks at
                // 5–40 s send hello, the tick at 45 s does nothing, and from 50 s every tick
                // reports onDisconnected. After reset sets 0, twelve silent ticks (about 60 s)
                // pass before hello resumes.
                if (counter in 12 until 36) {
                    delegate.get()?.requestHello()
                } else if (counter > 36) {
                    delegate.get()?.onDisconnected()
                }
                counter++
                if (!shouldSkipCheck()) {
                    delegate.get()?.onConnecting()
                    armWaitTimer()
                }
            }
        disposables.add(sub)
        startSubscription = sub
    }

    /**
     * True while a wait is pending, after reset (a report arrived), or while held. Otherwise a
     * check calls onConnecting and arms the wait timer.
     */
    private fun shouldSkipCheck(): Boolean = waiting || suspended || manuallyHeld

    private fun armWaitTimer() {
        timeoutSubscription?.dispose()
        // Later checks skip onConnecting until the 30 s timer clears waiting.
        waiting = true
        suspended = false
        // The interval keeps firing every 30 s until it is rearmed or cancelled; each tick only
        // clears waiting.
        val sub = Observable.interval(Companion.WAIT_TIMEOUT, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                waiting = false
            }
        disposables.add(sub)
        timeoutSubscription = sub
    }

    fun setManuallyHeld(held: Boolean) {
        // Holding blocks only onConnecting; hello and disconnect calls still follow the counter.
        manuallyHeld = held
    }

    companion object {
        private const val INITIAL_DELAY = 5L
        private const val WAIT_TIMEOUT = 30L
        private const val TIMEOUT = 28
        private const val INITIAL_COUNTER = 28
    }
}
