/*
 * Screen for driving the robot by hand. The device id from the intent selects a weak
 * DeviceController, and each button maps to one controller call. Left, right and up fire once on
 * click and, while held, repeat every 200 ms through an Rx interval whose ticks run on the main
 * thread. The start button toggles a continuous forward repeat that shares the up button's timer.
 * All timers are disposed in onPause, and onResume restarts only the toggled forward repeat.
 */
package com.dorrinia.android.robohome.views.device.manual_control

import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import app.ui.binding.ManualControlBinding
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.device3.DeviceController
import app.device3.DeviceManager
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

class ManualControlActivity:BaseActivity(), View.OnClickListener, TitleBarListener, View.OnTouchListener {


    private lateinit var toolbar: CenterToolbar

    private lateinit var controlIv: ImageView
    private lateinit var leftIv: ImageView
    private lateinit var rightIv: ImageView
    private lateinit var upIv: ImageView
    private lateinit var chargeIv: ImageView

    /**
     * True while the start button's continuous forward repeat is on. onResume reads it to restart
     * that repeat after the pause has cleared all timers.
     */
    private var running = false
    /**
     * Stays null if the intent carries no device id, which makes every command a no-op.
     */
    var delegate: WeakReference<DeviceController>? = null
        private set
    private var forwardTimer: Disposable? = null
    private var leftTimer: Disposable? = null
    private var rightTimer: Disposable? = null
    /**
     * Collects every timer so onPause can clear them all. Stopping one timer disposes it but
     * leaves it in this container until the clear.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ManualControlBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbar = binding.toolbar
        toolbar.delegate = this

        // get device id
        intent.getStringExtra("INTENT.INTENT_DEVICE_ID")?.let {
            delegate = DeviceManager.getInstance().getDeviceRefById(it)
        }

        controlIv = binding.startIcon
        leftIv = binding.leftIcon
        rightIv = binding.rightIcon
        upIv = binding.upIcon
        chargeIv = binding.chargeIcon


        controlIv.setOnClickListener(this)
        leftIv.setOnClickListener(this)
        rightIv.setOnClickListener(this)
        upIv.setOnClickListener(this)
        chargeIv.setOnClickListener(this)

        leftIv.setOnTouchListener(this)
        rightIv.setOnTouchListener(this)
        upIv.setOnTouchListener(this)
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id ?: return) {
            R.id.manual_control_start -> {
                // Because the up button uses the same forwardTimer, releasing up also stops this
                // toggled repeat while running stays true, until onPause and onResume restart it.
                running = !running
                if (running) {
                    startForwardRepeat()
                    controlIv.setImageResource(R.mipmap.manual_control_pause)
                } else {
                    controlIv.setImageResource(R.mipmap.manual_control_start)
                    stopForwardRepeat()
                }
            }
            R.id.manual_control_left -> {
                // Left and right send isEnabled = false; the hold timers below repeat the same
                // calls.
                delegate?.get()?.setGoalPoint(isEnabled = false)
            }
            R.id.manual_control_right -> {
                delegate?.get()?.setRoomPoint(isEnabled = false)
            }
            R.id.manual_control_up -> {
                delegate?.get()?.setTargetPoint()
            }
            R.id.manual_control_charge_iv -> {
                delegate?.get()?.backHome()
            }
            else -> {
                // ignore
            }
        }
    }

    private fun startForwardRepeat() {
        // Any live timer is disposed first, so repeated starts never leave two intervals sending
        // the same command.
        if (forwardTimer?.isDisposed == false) {
            forwardTimer?.dispose()
        }
        // The interval emits its first tick after 200 ms and one every 200 ms after that, and the
        // tick value is ignored. For example, a one-second hold gives about five commands, plus
        // the click command that fires on release. The error fallback emits a single extra tick
        // and then completes.
        val timer = Observable.interval(200, TimeUnit.MILLISECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { _: Throwable -> Observable.just(-1L) }
            .subscribeBy(onNext = {
                delegate?.get()?.setTargetPoint()
            })
        disposables.add(timer)
        forwardTimer = timer
    }

    private fun startLeftRepeat() {
        if (leftTimer?.isDisposed == false) {
            leftTimer?.dispose()
        }
        val timer = Observable.interval(200, TimeUnit.MILLISECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { _: Throwable -> Observable.just(-1L) }
            .subscribeBy(onNext = {
                delegate?.get()?.setGoalPoint(isEnabled = false)
            })
        disposables.add(timer)
        leftTimer = timer
    }

    private fun startRightRepeat() {
        if (rightTimer?.isDisposed == false) {
            rightTimer?.dispose()
        }
        val timer = Observable.interval(200, TimeUnit.MILLISECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { _: Throwable -> Observable.just(-1L) }
            .subscribeBy(onNext = {
                delegate?.get()?.setRoomPoint(isEnabled = false)
            })
        disposables.add(timer)
        rightTimer = timer
    }

    private fun stopForwardRepeat() {
        forwardTimer?.dispose()
        forwardTimer = null
    }

    private fun stopLeftRepeat() {
        leftTimer?.dispose()
        leftTimer = null
    }

    private fun stopRightRepeat() {
        rightTimer?.dispose()
        rightTimer = null
    }

    override fun onPause() {
        super.onPause()
        stopForwardRepeat()
        stopLeftRepeat()
        stopRightRepeat()
        // clear disposes anything still in the container and empties it, so stopped timers do not
        // pile up across pauses.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Only the toggled forward repeat resumes; left and right holds are not restarted.
        if (running) {
            startForwardRepeat()
        }
    }
    override fun onTitleBarAction(element: TitleBarAction) {
        finish()
    }

    /**
     * Returning false leaves the event unconsumed, so the view still runs its click handling. A
     * short tap therefore starts and stops the timer and also sends the single click command.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            when (v?.id) {
                R.id.manual_control_left -> {
                    startLeftRepeat()
                }
                R.id.manual_control_right -> {
                    startRightRepeat()
                }
                R.id.manual_control_up -> {
                    startForwardRepeat()
                }
            }
        } else if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            when (v?.id) {
                R.id.manual_control_left -> {
                    stopLeftRepeat()
                }
                R.id.manual_control_right -> {
                    stopRightRepeat()
                }
                R.id.manual_control_up -> {
                    stopForwardRepeat()
                }
            }
        }
        return false
    }
}
