package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import api.ErrorCode
import app.activity.BaseActivity
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.settings.firmware_update.FirmwareUpdateActivity
import app.map.ConfirmCallback
import device.DeviceActionListener
import device.DeviceControlListener
import device.DeviceDialogListener
import app.device3.DeviceEventListener
import device.DeviceMenu
import device.DeviceModeListener
import app.map.DevicePresenter
import device.DeviceSettingListener
import device.DeviceTaskListener
import device.DeviceUpdateListener
import device.DeviceViewListener
import app.map.MapChangeListener
import app.map.MapEditMode
import app.map.MapTouchListener
import alexa.ErrorMapper
import errors.errorHandler
import app.guide.GuideStepListener
import app.ui.AppHelper
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import network.ApiException
import app.mqtt.model.RobotStatus
import app.ui.widget.TitleBarListener
import java.net.ConnectException

class DeviceActivity : BaseActivity(),
        TitleBarListener,
        DeviceEventListener,
        DeviceActionListener,
        DeviceModeListener,
        DeviceControlListener,
        DeviceTaskListener,
        MapViewCallbacks,
        DeviceDialogListener,
        ConfirmCallback,
        MapTouchListener,
        DeviceSettingListener,
        EditListener,
        View.OnClickListener,
        MapChangeListener,
        DeviceMenu.DeviceMenuCallback,
        DeviceUpdateListener,
        DeviceViewListener,
        GuideStepListener {

    private lateinit var toolbar: CenterToolbar                         // Custom toolbar
    private lateinit var widgetVacuumOperation: VacuumOperationWidget   // Operation widget
    private lateinit var mapView: MapView                               // The map view
    private var mopModeWidget: VacuumMopModeWidget? = null              // Mop mode widget
    private lateinit var viewModel: DevicePresenter
    private var subscription: Disposable? = null
    private var mapLoadDisposable: Disposable? = null
    private var mapSubscription: Disposable? = null
    private val disposables = CompositeDisposable()
    private var editMode = MapEditMode.NONE
    private var animationEnabled = true

    companion object {

        private const val LOAD_MAP_SUCCESS_AND_CLEAR_MAP = "LOAD_MAP_SUCCESS_AND_CLEAR_MAP"

    }

    override fun onDestroy() {
        // After dispose() the composite disposes anything added later at once, so a subscription
        // that onResume adds late cannot outlive the activity.
        disposables.dispose()
        disposables.clear()
        // The presenter and widgets are released before super.onDestroy(), while the views still
        // exist.
        viewModel.disposeAll()
        mapView.setSmartAreaCleanOrderVisible(false)
        widgetVacuumOperation.release()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // onNewIntent is only reached when this activity is reused; the extra's presence, not its
        // value, triggers the reset to idle.
        if (intent?.hasExtra(LOAD_MAP_SUCCESS_AND_CLEAR_MAP) == true) {
            resetToIdle()
        }
    }

    override fun onResume() {
        super.onResume()
        // Animation is switched back on at every resume.
        animationEnabled = true
        // While cleaning is not allowed, the current map subscription is dropped.
        if (!viewModel.isCleanAllowed) {
            mapSubscription?.dispose()
        }
        // The property fetch runs only when the device reference, its info and its id are all
        // non-null.
        viewModel.deviceReference?.get()?.deviceInfo?.id?.let {
            disposables.add(
                viewModel.getDeviceProperty2(it)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ deviceId ->

                        }, {
                            // Only ApiException and ConnectException produce a message; any other
                            // error is ignored.
                            if (it is ApiException) {
                                val toErrorObj = ErrorMapper.instance.toDeviceError(it)
                                when (toErrorObj?.error) {
                                    ErrorCode.SERVER_INTERNAL_ERROR,
                                    ErrorCode.SERVER_NOT_IMPLEMENTED,
                                    ErrorCode.SERVER_BAD_GETAWAY -> {
                                        AppHelper.showAlert(
                                                this,
                                                R.string.warning_server_error
                                        )
                                    }
                                    // Credential errors go to onLoginInvalid instead of showing an
                                    // alert.
                                    ErrorCode.INVALID_USER_ID,
                                    ErrorCode.INVALID_REFRESH_TOKEN,
                                    ErrorCode.NO_LOGIN_INFO -> {
                                        onLoginInvalid()
                                    }
                                    // When access is forbidden, the alert's button closes this
                                    // screen.
                                    ErrorCode.FORBIDDEN -> {
                                        AppHelper.showAlert(
                                                this,
                                                R.string.warning_device_owner_revoked_access_permission,
                                                DialogInterface.OnClickListener { dialog, _ ->
                                                    finish()
                                                })
                                    }
                                    else -> {
                                        toErrorObj?.let {
                                            // Codes without a specific case get the server-error
                                            // alert only when they are 500 or higher, so 4xx codes
                                            // show nothing.
                                            if (it.code >= 500) {
                                                AppHelper.showAlert(
                                                        this,
                                                        R.string.warning_server_error
                                                )
                                            }
                                        }
                                    }
                                }
                            } else if (it is ConnectException) {
                                AppHelper.showAlert(
                                        this,
                                        R.string.warning_network_timeout
                                )
                            }
                        })
            )
        }

        viewModel.deviceReference?.get()?.deviceInfo?.name?.let {
            toolbar.title = it
        }
        // Prompt for a firmware update while the device is reachable
        viewModel.deviceReference?.get()?.firmwareOutdated?.observeOn(AndroidSchedulers.mainThread())
                ?.let {
                    // A null robot state skips the emission through the labelled return. Otherwise
                    // the alert appears only when the firmware is outdated and the robot is not
                    // offline, connecting, or updating firmware or speech.
                    it.subscribeBy(
                            onError = errorHandler,
                            onNext = { isOutdated ->
                                val robotStatus = requireNotNull(viewModel.deviceStateSubjectRef.value) { return@subscribeBy }
                                if (isOutdated && robotStatus != RobotStatus.OFFLINE
                                        && robotStatus != RobotStatus.SPEECH_UPDATING
                                        && robotStatus != RobotStatus.FIRMWARE_UPDATING
                                        && robotStatus != RobotStatus.CONNECTING) {
                                    // Owners are offered the update screen. Everyone else gets a
                                    // warning, and dismissing it leaves the screen.
                                    if (viewModel.deviceReference?.get()?.isOwner == true) {
                                        // The alert is shown to an owner only when the device id
                                        // is known, since the update screen receives it.
                                        viewModel.deviceReference?.get()?.deviceInfo?.id?.let {
                                            AppHelper.showAlert(this,
                                                    R.string.warning_firmware_update_owner, DialogInterface.OnClickListener { dialog, _ ->
                                                val intent = Intent(this, FirmwareUpdateActivity::class.java)
                                                intent.putExtra("INTENT.INTENT_DEVICE_ID", it)
                                                startActivity(intent)
                                            })
                                        }
                                    } else {
                                        AppHelper.showAlert(this,
                                                R.string.warning_firmware_update_user, DialogInterface.OnClickListener { dialog, which ->
                                            onBackPressed()
                                        })
                                    }
                                }
                            }
                    )?.let {
                        // The subscription is kept in disposables so that onDestroy disposes it.
                        disposables.add(it)
                    }

                }

    }

}
