/*
 * Shows a switch that turns a device's child safety lock on or off and keeps it matched to the
 * state the device reports. The intent's device ID picks a DeviceController from DeviceManager.
 * Its childSafetyLockStatus stream sets the switch, and a user press sends setChildLock and starts
 * a 15-second timeout. DeviceHolder holds the device reference, the last reported lock state and
 * whether a report has arrived since the last command.
 */
package com.dorrinia.android.robohome.views.settings.kids_mode

import ai.taldabex.android.vacuum.R
import app.activity.BaseActivity
import android.os.Bundle
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.ui.binding.ActivityKidsModeBinding
import app.device3.DeviceController
import app.device3.DeviceManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import app.rx.schedulers.AndroidSchedulers
import app.ui.AppHelper
import device.DeviceHolder
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import java.util.concurrent.TimeUnit

class KidsModeActivity : BaseActivity(), TitleBarListener {

    private lateinit var viewModel: DeviceHolder

    private lateinit var toolbar: CenterToolbar
    private lateinit var switchKidsMode: Switch

    private var dialog: LoadingDialog? = null
    private var timerSubscription: Disposable? = null

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityKidsModeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbar = binding.toolbar
        switchKidsMode = binding.kidsModeSwitch

        toolbar.delegate = this
        // Only user presses send a command. isPressed is false when the code sets isChecked
        // itself, so reverting or syncing the switch does not re-enter here. viewModel is read
        // here but assigned below, which works because no press can happen during onCreate.
        switchKidsMode.setOnCheckedChangeListener { button, b ->
            if (button.isPressed) {
                if (viewModel.device?.isTrial == true) {
                    AppHelper.showAlert(this, R.string.activity_random_try_warning_no_operate_permission)
                    // Trial devices may not change the lock, so the switch returns to the last
                    // reported state.
                    switchKidsMode.isChecked = (viewModel.connected)
                    return@setOnCheckedChangeListener
                }

                if (dialog?.isShowing == true) {
                    dialog?.dismiss()
                    dialog = null
                }
                dialog = LoadingDialog.Builder(this).build()
                // Stays false until the device reports back; the 15-second timeout checks it to
                // decide whether to revert the switch.
                viewModel.initialized = (false)
                (viewModel.listenerRef?.get() as DeviceController?)?.setChildLock(b)

                disposables.add(
                    Observable.timer(5, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            viewModel.notifyDisconnected()
                        }
                )

                // 设备没响应
                scheduleTimeout()
            }
        }

        viewModel = ViewModelProvider(this)[DeviceHolder::class.java]

        intent.getStringExtra("INTENT.INTENT_DEVICE_ID")?.let {
            viewModel.listenerRef = DeviceManager.getInstance().getDeviceRefById(it)
            viewModel.device = (viewModel.listenerRef?.get() as DeviceController?)?.getDevice()
        }

        (viewModel.listenerRef?.get() as DeviceController?)
            ?.getDeviceState()?.childSafetyLockStatus
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { s ->
                timerSubscription?.dispose()
                // A report cancels the pending timeout and marks the command as answered. A null
                // status shows the switch as off.
                viewModel.initialized = (true)
                switchKidsMode.isChecked = s ?: false
                dialog?.dismiss()
                viewModel.connected = (s)
            }
            ?.let { disposables.add(it) }

        // Restores the last state held by DeviceHolder before the stream reports.
        switchKidsMode.isChecked = viewModel.connected
    }

    private fun scheduleTimeout() {
        if (timerSubscription?.isDisposed == false) timerSubscription?.dispose()
        timerSubscription = Observable.timer(15, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                dialog?.dismiss()
                // For example, the user turns the switch on and no status arrives within 15
                // seconds. initialized is still false, so the switch goes back to connected.
                if (!viewModel.initialized) switchKidsMode.isChecked = (viewModel.connected)
            }
        disposables.add(timerSubscription!!)
    }

    override fun onDestroy() {
        // Disposes both timers and the status subscription, so none of them touch views after the
        // activity is gone.
        if (disposables.isDisposed.not()) disposables.dispose()
        viewModel.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        viewModel.notifyDisconnected()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        when (element) {
            TitleBarAction.BACK -> finish()
            else -> {}
        }
    }
}
