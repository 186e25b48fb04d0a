package app.device3

import alexa.errorHandler
import app.callback.e
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class VacuumConnectionManager(
    private val vacuumType: HardwareGeneration,
    val delegate: WeakReference<DeviceStateListener>
) : RetryPolicy {
    private val disposables = m5.a_2()
    private var state: ConnectionState = ConnectionState.PREPARING
    private var retryCount: Int = 0

    private fun startPreparing() {
        state = ConnectionState.PREPARING
        // Ticks every 5 seconds while retryCount stays below 6, each notifying onDeviceReady; the
        // other callback moves on to rebooting.
        val sub = j5.j_2.w(5, TimeUnit.SECONDS, h6.a_2.a())
            .N { retryCount < 6 }
            .z(l5.a_2.a())
            .e(errorHandler,
                { startRebooting() },
                {
                    retryCount += 1
                    delegate.get()?.onDeviceReady()
                })

        disposables.c(sub)
    }

    private fun startRebooting() {
        state = ConnectionState.REBOOTING
        // Reset so the reboot phase gets its own budget of 60 ten-second attempts before onError.
        retryCount = 0

        val sub = j5.j_2.w(10, TimeUnit.SECONDS, h6.a_2.a())
            .N { retryCount < 60 }
            .z(l5.a_2.a())
            .e(errorHandler,
                { delegate.get()?.onError() },
                {
                    retryCount += 1
                    delegate.get()?.onDeviceLost()
                })
        disposables.c(sub)
    }

    private fun startPreparePolling() {
        val sub = j5.j_2.w(5, TimeUnit.SECONDS, h6.a_2.a())
            .e(errorHandler,
                onNext = {
                    delegate.get()?.onDeviceReady()
                })
        disposables.c(sub)
    }

    private fun startRebootPolling() {
        val sub = j5.j_2.w(5, TimeUnit.SECONDS, h6.a_2.a())
            .e(errorHandler,
                onNext = {
                    delegate.get()?.onDeviceLost()
                })
        disposables.c(sub)
    }

    override fun resetRetryCount() {
        retryCount = 0
    }

    override fun stop() {
        // Disposes the timers of every phase; state is kept, so start resumes the same phase.
        disposables.g()
    }

    override fun start() {
        // GEN_TWO only polls, with no retry limit or phase change.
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

    fun restart() {
        if (vacuumType == HardwareGeneration.GEN_TWO) {
            // Stop first so timers of the old phase do not run beside the new one.
            stop()
            startRebootPolling()
        } else {
            stop()
            startRebooting()
        }
    }

    companion object
}
