/*
 * Shows a device's connection state as the view's background drawable. Online and offline are
 * static, while connecting blinks. The blink comes from an Rx interval that ticks on the io
 * scheduler and is delivered on the main thread. Its Disposable is the only shared state: it is
 * disposed before each new status, on detach and when the view is set to GONE. Attaching to a
 * window restarts the blink if the stored status is connecting.
 */
package com.dorrinia.android.robohome.views.controls

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import app.ui.widget.ConnectionState

class DeviceStatusIndicator : View {

    private var status: ConnectionState = ConnectionState.OFFLINE

    /**
     * The initial drawable matches the OFFLINE default of status.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundResource(R.drawable.device_status_offline)

    }

    private var disposable: Disposable? = null

    private var blinkState = true

    /**
     * Trace: the connecting drawable shows at once with blinkState false. At 1 s the tick shows
     * offline and flips blinkState to true, and at 2 s connecting shows again, so one full cycle
     * takes 2 seconds.
     */
    @SuppressLint("CheckResult")
    private fun startConnectingAnimation() {
        // Disposes any running blink so two intervals don't toggle the same view.
        disposable?.dispose()
        setBackgroundResource(R.drawable.device_status_connecting)
        blinkState = false
        // toggle between the connecting and offline drawables once a second
        disposable = Observable.interval(1L, TimeUnit.SECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { }, onComplete = { }) {
                setBackgroundResource(if (blinkState) R.drawable.device_status_connecting else R.drawable.device_status_offline)
                blinkState = !blinkState
            }
    }

    fun getCurrentStatus() = status

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (status == ConnectionState.CONNECTING) {
            startConnectingAnimation()
        }
    }

    /**
     * Stops the ticks while the view is off-window; onAttachedToWindow restarts them for a
     * connecting status.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (disposable?.isDisposed == false) disposable?.dispose()
    }

    /**
     * Stores the status first so a later attach knows whether to blink, then stops any blink
     * before applying the new state.
     */
    fun setDeviceStatus(status: ConnectionState) {
        this.status = status
        disposable?.dispose()
        when (status) {
            ConnectionState.ONLINE -> setBackgroundResource(R.drawable.device_status_online)
            ConnectionState.CONNECTING -> startConnectingAnimation()
            ConnectionState.OFFLINE -> setBackgroundResource(R.drawable.device_status_offline)
        }
    }

    /**
     * Only GONE stops the blink: INVISIBLE keeps it ticking, and becoming VISIBLE again doesn't
     * restart it.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.GONE) {
            disposable?.dispose()
        }
    }
}
