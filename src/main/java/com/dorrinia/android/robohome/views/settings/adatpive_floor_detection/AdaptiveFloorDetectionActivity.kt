/*
 * Shows one switch for a device's adaptive floor detection setting and passes taps to
 * AdaptiveFloorViewModel. The device id comes from the launching intent, and if it resolves, the
 * view model gets the device reference and refreshes. After that, the view model's switchValue
 * stream sets the switch on the main thread. Each tap builds a LoadingDialog and sends the new
 * state, and the listener callbacks dismiss it, two of them also showing an alert.
 */
package com.dorrinia.android.robohome.views.settings.adatpive_floor_detection

import ai.taldabex.android.vacuum.R
import android.os.Bundle
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import app.activity.BaseActivity
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.ui.binding.AdaptiveFloorDetectionBinding
import app.device3.DeviceManager
import io.reactivex.rxkotlin.subscribeBy
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.ui.AppHelper
import viewmodel.AdaptiveFloorViewModel
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

class AdaptiveFloorDetectionActivity
    : BaseActivity(), AdaptiveFloorViewModel.AdaptiveFloorViewListener, TitleBarListener {

    // Holds the switchValue subscription so onDestroy can dispose it.
    private val disposables = CompositeDisposable()

    private lateinit var viewModel: AdaptiveFloorViewModel
    private lateinit var switchAdaptiveFloorDetection: Switch
    private lateinit var toolbar: CenterToolbar

    // Null until the first tap, and replaced on every tap after that.
    private var loadingDialog: LoadingDialog? = null

    override fun onDialogDismissed() {
        loadingDialog?.dismiss()
    }

    override fun onNoOperatePermission() {
        loadingDialog?.dismiss()
        AppHelper.showAlert(this, R.string.activity_random_try_warning_no_operate_permission)
    }

    override fun onOtherUserChanged() {
        loadingDialog?.dismiss()
        AppHelper.showAlert(this, R.string.activity_adaptive_floor_detection_warning_other_user_change)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = AdaptiveFloorDetectionBinding.inflate(this.layoutInflater)
        setContentView(binding.root)

        this.switchAdaptiveFloorDetection = binding.switchAdaptiveFloorDetection

        // A click listener does not fire on programmatic isChecked changes, so updates from
        // switchValue never call back into the view model.
        binding.switchAdaptiveFloorDetection.setOnClickListener {
            this.onSwitchToggled(it as Switch)
        }

        toolbar = binding.toolbar
        toolbar.setDelegate(this)

        this.viewModel = ViewModelProvider(this).get(AdaptiveFloorViewModel::class.java)
        this.viewModel.setListener(this)

        // If the extra is missing or empty, or DeviceManager cannot resolve the id, the view model
        // gets no device and is not refreshed.
        intent?.getStringExtra("INTENT.INTENT_DEVICE_ID")?.let {
            if (it.isNotEmpty()) {
                DeviceManager.getInstance().getDeviceRefById(it)?.let { deviceRef ->
                    this.viewModel.setDevice(deviceRef)
                    this.viewModel.refresh()

                    // Runs only when the reference still yields a device.
                    deviceRef.get()?.requestSmartPressurization()
                }
            }
        }

        // Keep the switch in sync with the view model's value
        this.viewModel.switchValue
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { switchAdaptiveFloorDetection.isChecked = it })
            .let(disposables::add)
    }

    override fun onDestroy() {
        this.disposables.dispose()
        this.disposables.clear()
        this.viewModel.release()
        super.onDestroy()
    }

    private fun onSwitchToggled(switchView: Switch) {
        // A dialog still showing from an earlier tap is dismissed before it is replaced.
        this.loadingDialog?.let {
            if (it.isShowing) {
                loadingDialog?.dismiss()
                loadingDialog = null
            }
        }
        this.loadingDialog = LoadingDialog.Builder(this).build()
        // CompoundButton toggles before it performs the click, so isChecked already holds the new
        // state here.
        this.viewModel.updateSwitchValue(switchView.isChecked)
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        // All other title bar actions are ignored.
        if (element == TitleBarAction.BACK) {
            this.finish()
        }
    }

    override fun onRequestClosed() {
        loadingDialog?.dismiss()
    }
}
