/*
 * Screen with one switch that turns a Google Home link on or off for a device through
 * GoogleHomeViewModel. onCreate binds the view model to the device named in the intent, sets the
 * switch from the view model's current state and only then attaches the change listener. Each
 * toggle sends the requested state and shows a loading dialog. On failure it flips the switch back
 * and shows a message chosen from the error type. onDestroy detaches the view model and disposes
 * pending requests.
 */
package com.dorrinia.android.robohome.views.settings.google_home

import ai.taldabex.android.vacuum.R
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.Switch
import app.activity.BaseActivity
import alexa.ErrorMapper
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.ui.binding.GoogleHomeServiceBinding
import app.device3.DeviceManager
import app.error.ErrorCode
import app.error.ApiException
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import app.ui.AppHelper
import viewmodel.GoogleHomeViewModel
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class GoogleHomeServiceActivity
    : BaseActivity(), CompoundButton.OnCheckedChangeListener, TitleBarListener{

    private lateinit var toolbar: CenterToolbar
    private lateinit var googleHomeSwitch : Switch

    private var loadingDialog: LoadingDialog? = null

    private val viewModel = GoogleHomeViewModel()

    private val disposables = CompositeDisposable()


    override fun onTitleBarAction(element: TitleBarAction) {
        if (element == TitleBarAction.BACK) {
            finish()
        }
    }

    override fun onCheckedChanged(view: CompoundButton?, isOn: Boolean) {
        // Skips a change that already matches the view model. This also stops a second request
        // when onError flips the switch back while the view model still reports the old state.
        if (isOn == this.viewModel.isGoogleHomeEnabled()) {
            return
        }
        loadingDialog?.dismiss()
        val dialog = LoadingDialog.Builder(this)
            .build()
        loadingDialog = dialog
        // The error callback reaches the switch only through a weak reference, so the subscription
        // does not hold the view itself.
        val googleHomeSwitchRef = WeakReference(googleHomeSwitch)
        val disposable = viewModel.setGoogleHome(isOn)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { error ->
                    dialog.dismiss()
                    val googleHomeSwitch = googleHomeSwitchRef.get()
                    googleHomeSwitch?.isChecked = !isOn
                    if (error is ApiException) {
                        // Named codes are checked before the numeric status. A mapped error with
                        // code 503 but none of the listed codes falls to the code >= 500 branch
                        // and gets the server error toast, while a null mapping or a code below
                        // 500 ends in the network error message.
                        val e = ErrorMapper.toDeviceError(error)
                        when {
                            (e?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                                    e?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                                    e?.error == ErrorCode.SERVER_BAD_GETAWAY) -> {
                                AppHelper.showToast(this, R.string.warning_server_error)
                            }
                            (e?.error == ErrorCode.INVALID_USER_ID ||
                                    e?.error == ErrorCode.INVALID_REFRESH_TOKEN ||
                                    e?.error == ErrorCode.NO_LOGIN_INFO) -> {
                                showLoginExpiredWarning()
                            }
                            (e != null && e.code >= 500) -> {
                                AppHelper.showToast(
                                    this,
                                    R.string.warning_server_error
                                )
                            }
                            else -> {
                                showNetworkError()
                            }
                        }
                    } else if (error is SocketTimeoutException) {
                        showNetworkTimeout()
                    } else if (error is UnknownHostException) {
                        showNetworkError()
                    } else {
                        AppHelper.showToast(this, R.string.warning_internal_error)
                    }
                },
                onComplete = { dialog.dismiss() }
            )
        disposables.add(disposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = GoogleHomeServiceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val deviceId = intent.getStringExtra("INTENT.INTENT_DEVICE_ID")
        if (deviceId != null) {
            val deviceRef = DeviceManager.getInstance().getDeviceRefById(deviceId)
            if (deviceRef != null) {
                viewModel.bind(deviceRef)
            }
        }
        toolbar = binding.toolbar
        toolbar.setDelegate(this)
        googleHomeSwitch = binding.googleHomeSwitch
        // Set before the listener is attached, so this initial state does not trigger a request.
        googleHomeSwitch.isChecked = viewModel.isGoogleHomeEnabled()
        googleHomeSwitch.setOnCheckedChangeListener(this)
    }

    override fun onDestroy() {
        this.viewModel.detach()
        disposables.dispose()
        super.onDestroy()
    }

}
