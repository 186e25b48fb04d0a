/*
 * Drives a two-phase firmware poll on the main thread. PREPARING calls requestFirmwareProcess
 * every 5 s, up to 6 times, then switches to REBOOTING. REBOOTING resets the count and calls
 * requestFirmwareStatus every 10 s, up to 60 times, then calls onFirmwareUpdateTimeout. state
 * keeps the phase, so start after cancel resumes in that phase.
 */
package app.device3

import alexa.errorHandler
import java.lang.ref.WeakReference
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class RebootController(
    val delegateRef: WeakReference<UpdateListener>
) : RetryPolicy {
    private val disposables = CompositeDisposable()
    private var retryCount = 0
    var state = ConnectionState.PREPARING
        private set

    override fun reset() {
        retryCount = 0
    }

    override fun cancel() {
        // clear, unlike dispose, leaves the container usable for a later start; state and
        // retryCount are kept.
        disposables.clear()
    }

    override fun start() {
        when (state) {
            ConnectionState.PREPARING -> startPreparing()
            ConnectionState.REBOOTING -> startRebooting()
        }
    }

    private fun startPreparing() {
        state = ConnectionState.PREPARING
        // interval waits one period before its first tick. The seventh tick, about 35 s in, finds
        // 6 retries done and completes the stream.
        val observable = Observable.interval(Companion.INITIAL_DELAY, TimeUnit.SECONDS, Schedulers.computation())
            .takeWhile { retryCount < Companion.PREPARE_MAX_RETRIES }
            .observeOn(AndroidSchedulers.mainThread())
        // Arguments are onError, onComplete, onNext: completion moves to the next phase, and each
        // tick counts a retry and sends a request.
        val sub = observable.subscribeBy(errorHandler, {
            startRebooting()
        }, {
            retryCount++
            delegateRef.get()?.requestFirmwareProcess()
        })
        disposables.add(sub)
    }

    private fun startRebooting() {
        state = ConnectionState.REBOOTING
        reset()
        // Sixty ticks of 10 s give about 600 s of status requests before the timeout call.
        val observable = Observable.interval(Companion.REBOOT_INTERVAL, TimeUnit.SECONDS, Schedulers.computation())
            .takeWhile { retryCount < Companion.REBOOT_MAX_RETRIES }
            .observeOn(AndroidSchedulers.mainThread())
        val sub = observable.subscribeBy(errorHandler, {
            delegateRef.get()?.onFirmwareUpdateTimeout()
        }, {
            retryCount++
            delegateRef.get()?.requestFirmwareStatus()
        })
        disposables.add(sub)
    }

    companion object {
        private const val INITIAL_DELAY = 5L
        private const val REBOOT_INTERVAL = 10L
        private const val PREPARE_MAX_RETRIES = 6
        private const val REBOOT_MAX_RETRIES = 60
    }
}
