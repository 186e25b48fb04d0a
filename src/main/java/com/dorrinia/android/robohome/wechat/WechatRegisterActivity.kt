/*
 * Links a WeChat OAuth identity to a phone-number account. It reads the OAuth data handed over
 * through ExtraStore and lets the user request an SMS code. On bind it logs in with that code,
 * registers a UserMoshi built from the OAuth profile, fetches user info and opens the home screen.
 * Every request goes through LoginViewModel, is observed on the main thread and is added to one
 * CompositeDisposable that onDestroy disposes. Each step dismisses the previously shown
 * LoadingDialog before building its own, and failures become alerts through showRequestError or
 * showBindError.
 */
package com.dorrinia.android.robohome.wechat

import ai.taldabex.android.app.views.home.HomeActivity
import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import alexa.NetworkMonitor
import alexa.errorHandler
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import app.activity.ActivityStack
import app.activity.BaseActivity
import app.activity.ExtraStore
import app.error.ErrorCode
import app.login.LoginViewModel
import app.robot.BuildFlavor
import app.ui.AppHelper
import app.ui.binding.WechatRegisterBinding
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.common_models.moshi.WechatOAuthMoshi
import com.dorrinia.android.robohome.views.center.DeviceCenterActivity
import com.dorrinia.android.robohome.views.login.LoginActivity
import com.dorrinia.android.robohome.views.userTerm.UserTermActivity
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException

class WechatRegisterActivity : BaseActivity(), TitleBarListener, View.OnClickListener {
    companion object {}

    /**
     * Holds the OAuth payload and the flags the click handlers toggle and check: isRegistered for
     * the terms checkbox and isPhoneBound for password visibility.
     */
    private lateinit var viewModel: LoginViewModel
    private lateinit var inputPhone: EditText
    private lateinit var inputCode: EditText
    private lateinit var buttonCode: Button
    private lateinit var inputPassword: EditText
    private lateinit var imagePasswordEye: ImageView
    private lateinit var buttonBindAccount: Button
    private lateinit var imageCheck: ImageView
    /**
     * The loading dialog currently on screen, or null before the first request; each request step
     * dismisses it before replacing it.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Collects every request and timer subscription so onDestroy can cancel them all at once.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = WechatRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        binding.toolbar.setDelegate(this)

        inputPhone = binding.phoneInput
        inputCode = binding.codeInput
        buttonCode = binding.codeButton
        inputPassword = binding.passwordInput
        imagePasswordEye = binding.passwordEyeIcon
        buttonBindAccount = binding.bindAccountButton
        imageCheck = binding.checkIcon

        // bind click listeners
        buttonCode.setOnClickListener(this)
        imagePasswordEye.setOnClickListener(this)
        binding.userTermText.setOnClickListener(this)
        binding.privacyText.setOnClickListener(this)
        imageCheck.setOnClickListener(this)
        buttonBindAccount.setOnClickListener(this)

        (ExtraStore.take("com.dorrinia.android.robohome.wechat.WechatRegisterActivity.WECHAT_DATA") as? WechatOAuthMoshi)?.let {
            // Reached only when the stored entry is a WechatOAuthMoshi; bindWechatAccount later
            // reads it back and stops with an internal-error alert if it is null.
            viewModel.wechatOAuth = it
        } ?: run {
            // The payload is missing or of another type; the alert's button closes the activity
            // through finishActivity.
            AppHelper.showAlert(this, R.string.warning_internal_error) { e, id -> finishActivity(e, id) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing here cancels pending requests and the countdown, so their callbacks do not run
        // after the activity is destroyed.
        viewModel.reset()
        disposables.dispose()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        when (element) {
            TitleBarAction.BACK -> finish()
            else -> {}
        }
    }

    override fun onClick(v: View?) {
        // A null view has no id to dispatch on, so the click is ignored.
        if (v == null) {
            return
        }

        when (v.id) {
            R.id.button_bind_account -> onBindClicked()
            R.id.button_code -> onSendCodeClicked()
            R.id.image_check -> toggleAgreement()
            R.id.image_password_eye -> togglePasswordVisibility()
            R.id.text_user_term -> openUserTerm()
            R.id.text_privacy -> openPrivacyPolicy()
        }
    }

    /**
     * Checks run in order: terms agreement, then phone format, then account existence. Only when
     * all pass is bindWechatAccount called.
     */
    private fun onBindClicked() {
        // isRegistered is the flag toggleAgreement flips, so binding is refused until the terms
        // checkbox has been ticked.
        if (!viewModel.isRegistered) {
            return AppHelper.showAlert(this, R.string.fragment_register_warning_not_click_term_privacy)
        }

        val phone = inputPhone.text.toString()
        if (phone.isEmpty() || phone.isBlank() || !AppHelper.isValidPhone(phone)) {
            return AppHelper.showAlert(this, R.string.fragment_register_warning_invalid_phone_number)
        }

        // Unless userExists is already true, the server is asked first. The callback given is only
        // compared, never called, so this tap ends with a prompt and the user taps bind again.
        if (!viewModel.userExists) {
            return checkUserExists(phone, this::bindWechatAccount)
        }
        bindWechatAccount(phone)
    }

    /**
     * Adjusts the form to the server's answer: an existing account needs no password, so the
     * password field and eye icon are hidden, while a new account shows them.
     */
    private fun checkUserExists(phone: String, callback: (String) -> Unit) {
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialog.Builder(this).build()

        disposables.add(
            viewModel.checkUserExists(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    loadingDialog?.dismiss()

                    showRequestError(it)
                }) {
                    loadingDialog?.dismiss()

                    if (it) {
                        inputPassword.visibility = View.GONE
                        imagePasswordEye.visibility = View.GONE
                        buttonBindAccount.text = getString(R.string.activity_wechat_login_button_login_and_bind)
                    } else {
                        inputPassword.visibility = View.VISIBLE
                        imagePasswordEye.visibility = View.VISIBLE
                        buttonBindAccount.text = getString(R.string.activity_wechat_login_button_create_and_bind)
                    }

                    // Bound method references compare equal when receiver and method match, so
                    // this picks the follow-up by which method was passed. sendSMS goes on to
                    // request the code; bindWechatAccount only shows an alert.
                    if (callback == this::sendSMS) {
                        callback(phone)
                    } else if (callback == this::bindWechatAccount) {
                        AppHelper.showAlert(this, R.string.fragment_reset_pwd_warning_fill_in_new_pwd)
                    }
                }
        )
    }

    private fun onSendCodeClicked() {
        val phone = inputPhone.text.toString()
        if (phone.isEmpty() || phone.isBlank() || !AppHelper.isValidPhone(phone)) {
            return AppHelper.showAlert(this, R.string.fragment_register_warning_invalid_phone_number)
        }

        checkUserExists(phone, this::sendSMS)
    }

    /**
     * Validates the OAuth data, code and password, then chains SMS-code login, registration,
     * user-info fetch and navigation.
     */
    private fun bindWechatAccount(phone: String) {
        val wechatOAuth = viewModel.wechatOAuth
        val unionId = wechatOAuth?.unionId

        // Checking both values here also lets the compiler treat wechatOAuth and unionId as
        // non-null below.
        if (wechatOAuth == null || unionId == null) {
            return AppHelper.showAlert(this, R.string.warning_internal_error)
        }

        val code = inputCode.text.toString()
        if (code.isEmpty() || code.isBlank()) {
            return AppHelper.showAlert(this, R.string.fragment_reset_pwd_warning_fill_verify_code)
        }

        // A password is read only when userNotFound is true. Its length must be 6 to 20 inclusive:
        // 5 characters are rejected, 20 are accepted.
        val password = if (viewModel.userNotFound) inputPassword.text.toString() else null
        if (viewModel.userNotFound && (password == null || password.length < 6 || password.length > 20)) {
            return AppHelper.showAlert(this, R.string.fragment_reset_pwd_warning_password_length_limit)
        }

        val user = UserMoshi()
        // userId is copied only when the view model already has one; otherwise UserMoshi keeps its
        // default.
        viewModel.userId?.let { user.userId = it }
        user.unionId = unionId
        user.gender = wechatOAuth.getGenderEnum()
        user.password = password
        // Role, type and birthday are fixed values; the nickname and avatar come from the OAuth
        // profile.
        user.roles = listOf("USER")
        user.type = "CUSTOMER"
        user.nickname = wechatOAuth.nickname
        user.birthday = "1990-01-01"
        user.pin = code
        user.wechatImgUrl = wechatOAuth.avatarUrl
        user.wechatNickname = wechatOAuth.nickname
        user.phone = phone

        loadingDialog?.dismiss()
        val dialog = LoadingDialog.Builder(this).build()
        loadingDialog = dialog

        // Registration is wrapped in a lambda so it starts only after the SMS-code login succeeds.
        val bindAccount = {
            disposables.add(
                viewModel.registerUser(user)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        it.printStackTrace()
                        dialog.dismiss()

                        showBindError(it)
                    }) {
                        // loadUserInfo dismisses this same dialog again and shows its own for the
                        // fetch.
                        dialog.dismiss()

                        loadUserInfo()
                    }
            )
        }

        // Login with the SMS code runs first. A failure here stops the chain and skips
        // registration, and both steps share one dialog.
        disposables.add(
            viewModel.loginWithSmsCode(phone, code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    dialog.dismiss()

                    showBindError(it)
                }) {
                    bindAccount()
                }
        )
    }

    /**
     * Requests a verification code and, on success, locks the code button for the countdown.
     */
    private fun sendSMS(phone: String) {
        loadingDialog?.dismiss()
        val dialog = LoadingDialog.Builder(this).build()
        loadingDialog = dialog

        disposables.add(
            viewModel.requestVerifyCode(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    dialog.dismiss()

                    (it as? HttpException)?.let { err ->
                        ErrorMapper.toDeviceError(err)?.error?.let { errCode ->
                            if (errCode == ErrorCode.FAILED_TO_SEND_SMS) {
                                // The labelled return leaves only the error lambda, so an SMS-send
                                // failure gets its own message instead of the generic one from
                                // showRequestError.
                                return@subscribeBy AppHelper.showAlert(this, R.string.warning_verify_code_request_failed)
                            }
                        }
                    }

                    showRequestError(it)
                }) {
                    dialog.dismiss()
                    buttonCode.text = getString(R.string.fragment_register_phone_verify_code_request_send)

                    // Starts the countdown, which keeps the button disabled so the user cannot ask
                    // for another code straight away.
                    startCountdown()
                }
        )
    }

    /**
     * Opens the home screen whether the fetch succeeds or fails; a failure means only that user
     * info was not loaded.
     */
    private fun loadUserInfo() {
        loadingDialog?.dismiss()
        val dialog = LoadingDialog.Builder(this).build()
        loadingDialog = dialog

        disposables.add(
            viewModel.getUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    dialog.dismiss()

                    goToHome()
                }) {
                    dialog.dismiss()

                    goToHome()
                }
        )
    }

    private fun goToHome() {
        // The build-flavor flag selects which home activity opens.
        val clazz = if (BuildFlavor.instance.isTaldabex) HomeActivity::class.java else DeviceCenterActivity::class.java
        this@WechatRegisterActivity.startActivity(Intent(this@WechatRegisterActivity, clazz))
        // Closes LoginActivity as well, so pressing back from home does not return to the login
        // flow.
        ActivityStack.instance.finishActivity(LoginActivity::class.java)
        finish()
    }

    private fun toggleAgreement() {
        // Flips the agreement flag that onBindClicked checks and updates the checkbox image to
        // match.
        viewModel.isRegistered = !viewModel.isRegistered
        imageCheck.setImageResource(if (viewModel.isRegistered) R.mipmap.activity_register_box_selected else R.mipmap.activity_register_box_unselected)
    }

    private fun togglePasswordVisibility() {
        // isPhoneBound is used here only as the password-visible flag.
        viewModel.isPhoneBound = !viewModel.isPhoneBound
        // A variation must be combined with TYPE_CLASS_TEXT to take effect; the visible variation
        // shows the characters, the plain one masks them.
        inputPassword.inputType =
            if (viewModel.isPhoneBound) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT else InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        imagePasswordEye.setImageResource(if (viewModel.isPhoneBound) R.mipmap.activity_register_eye_opened else R.mipmap.activity_register_eye_closed)
    }

    private fun openUserTerm() {
        val intent = Intent(this, UserTermActivity::class.java)
        // The extra tells UserTermActivity which document to show; openPrivacyPolicy differs only
        // in this value.
        intent.putExtra("user_term_activity_type", "user_term_activity_type_user_term")
        this.startActivity(intent)
    }

    private fun openPrivacyPolicy() {
        val intent = Intent(this, UserTermActivity::class.java)
        intent.putExtra("user_term_activity_type", "user_term_activity_type_privacy_policy")
        this@WechatRegisterActivity.startActivity(intent)
    }

    /**
     * Disables the code button and shows a 60-second countdown on it. The first tick, after one
     * second, sees 60 and shows 59, and the sixtieth shows 0.
     */
    private fun startCountdown() {
        buttonCode.isEnabled = false

        var countDown = 60
        // Ticks run on the computation scheduler; takeWhile completes the stream at the tick that
        // finds countDown at 0, about 61 seconds in.
        val timer = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
            .takeWhile { countDown > 0 }
            .observeOn(AndroidSchedulers.mainThread())

        // On completion the button is enabled again and gets back its send-code label.
        disposables.add(timer.subscribeBy(onError = errorHandler, onComplete = { buttonCode.isEnabled = true; buttonCode.text = getString(R.string.fragment_register_phone_send_code) }) {
            countDown--
            buttonCode.text = countDown.toString()
        })
    }

    /**
     * Maps a failure to an alert: HTTP error, timeout or TLS handshake each get their own message.
     * Any other error shows internal error when the network is up, or no connection when it is
     * down.
     */
    private fun showRequestError(throwable: Throwable) =
        when (throwable) {
            is HttpException -> AppHelper.showAlert(this, R.string.warning_network_request_failed)
            is SocketTimeoutException -> AppHelper.showAlert(this, R.string.warning_network_timeout)
            is SSLHandshakeException -> AppHelper.showAlert(this, R.string.warning_ssl_handshake)
            else -> AppHelper.showAlert(
                this, if (NetworkMonitor.isNetworkAvailable)
                    R.string.warning_internal_error else R.string.warning_no_internet_connection
            )
        }

    /**
     * HTTP errors are read through ErrorMapper. A code of 500 or more, such as 503, shows a server
     * error, and an INVALID_PIN error shows a wrong-code message. Other HTTP errors show a request
     * failure, and non-HTTP errors fall back to showRequestError.
     */
    private fun showBindError(throwable: Throwable) {
        if (throwable is HttpException) {
            val err = ErrorMapper.toDeviceError(throwable)
            when {
                err != null && err.code >= 500 -> AppHelper.showAlert(this, R.string.warning_server_error)
                err?.error == ErrorCode.INVALID_PIN -> AppHelper.showAlert(this, R.string.warning_wrong_verify_code)
                else -> AppHelper.showAlert(this, R.string.warning_network_request_failed)
            }
        } else {
            showRequestError(throwable)
        }
    }

    /**
     * Its parameters match the alert's button callback and are ignored; it only finishes the
     * activity.
     */
    private fun finishActivity(dialog: DialogInterface, which: Int) {
        this.finish()
    }
}
