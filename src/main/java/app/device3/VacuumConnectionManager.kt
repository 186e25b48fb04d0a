/*
 * Runs timed polling that asks a weakly held listener for voice-process checks, chosen by hardware
 * generation. GEN_TWO polls every 5 seconds until cancelled. Other generations try preparing 6
 * times, 5 seconds apart, then switch to rebooting, which checks for upgrade success every 10
 * seconds up to 60 times and then reports onSpeechUpdateTimeout. finish cancels whatever is
 * running and jumps to the second phase.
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

class VacuumConnectionManager(
    private val vacuumType: HardwareGeneration,
    val delegate: WeakReference<DeviceStateListener>
) : RetryPolicy {
    private val disposables = CompositeDisposable()
    private var state: ConnectionState = ConnectionState.PREPARING
    private var retryCount: Int = 0

    private fun startPreparing() {
        state = ConnectionState.PREPARING
        // onNext raises retryCount, which takeWhile checks, so the stream completes after six
        // requests. retryCount is not zeroed here, so reset is what gives a new run its full six
        // tries.
        val sub = Observable.interval(5, TimeUnit.SECONDS, Schedulers.computation())
            .takeWhile { retryCount < 6 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(errorHandler,
                { startRebooting() },
                {
                    retryCount += 1
                    delegate.get()?.requestVoiceProcess()
                })

        disposables.add(sub)
    }

    private fun startRebooting() {
        state = ConnectionState.REBOOTING
        // Zeroing the count gives rebooting its own budget of 60 checks.
        retryCount = 0

        val sub = Observable.interval(10, TimeUnit.SECONDS, Schedulers.computation())
            .takeWhile { retryCount < 60 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(errorHandler,
                { delegate.get()?.onSpeechUpdateTimeout() },
                {
                    retryCount += 1
                    delegate.get()?.requestVoiceUpgradeSuccess()
                })
        disposables.add(sub)
    }

    private fun startPreparePolling() {
        // With no observeOn, the listener is called on a computation thread, and with no limit
        // this runs until cancel.
        val sub = Observable.interval(5, TimeUnit.SECONDS, Schedulers.computation())
            .subscribeBy(errorHandler,
                onNext = {
                    delegate.get()?.requestVoiceProcess()
                })
        disposables.add(sub)
    }

    private fun startRebootPolling() {
        val sub = Observable.interval(5, TimeUnit.SECONDS, Schedulers.computation())
            .subscribeBy(errorHandler,
                onNext = {
                    delegate.get()?.requestVoiceUpgradeSuccess()
                })
        disposables.add(sub)
    }

    override fun reset() {
        retryCount = 0
    }

    override fun cancel() {
        // clear disposes every poll but leaves state as it is, so start after cancel resumes
        // rebooting once that phase has been reached.
        disposables.clear()
    }

    override fun start() {
        if (vacuumType == HardwareGeneration.GEN_TWO) {
            startPreparePolling()
        } else {
            if (state == ConnectionState.REBOOTING) {
                startRebooting()
            } else {
                startPreparing()
            }
        }
    }

    fun finish() {
        if (vacuumType == HardwareGeneration.GEN_TWO) {
            cancel()
            startRebootPolling()
        } else {
            cancel()
            startRebooting()
        }
    }

    companion object
}
