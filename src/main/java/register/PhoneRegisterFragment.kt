/*
 * Runs phone-number sign-up in two tracks that share one ViewModel and one set of subscriptions.
 * The send-code button validates the number, asks whether an account already exists, requests an
 * SMS code and then locks the button for a countdown. The register button needs the terms box to
 * be checked, validates all three fields, then chains checkPin, createUser, login and getUser;
 * each step starts only from the previous step's success handler. Each request result is moved to
 * the main thread before it touches views or shows alerts, and onDestroyView disposes all pending
 * work. The outcome goes to the host activity through IPhoneRegisterInterface.
 */
package register

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import ai.taldabex.android.vacuum.R

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import app.ui.binding.FragmentRegisterPhoneBinding

import app.ui.widget.LoadingDialog

import app.error.ErrorCode

import app.ui.AppHelper

import logging.Logger

import alexa.ErrorMapper

import app.context.UserRepository
import io.reactivex.Observable

import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLHandshakeException

/**
 * Registers itself as the TextWatcher of the phone field so that the send-code button is enabled
 * only while the field holds text.
 */
class PhoneRegisterFragment : Fragment(), TextWatcher {

    // UI elements
    private lateinit var editPhone: EditText
    private lateinit var btnSendCode: Button
    private lateinit var editCode: EditText
    private lateinit var editPassword: EditText
    private lateinit var ivPasswordEye: ImageView
    private lateinit var checkBox: CheckBox

    // ViewModels and dialogs
    private lateinit var registerViewModel: AccountViewModel
    /**
     * Built when a registration is submitted and dismissed by every failure handler in the
     * checkPin-to-getUser chain, and by getUser's success handler.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Kept apart from the composite so the countdown can be stopped alone by resetSendButton;
     * onDestroyView also disposes it.
     */
    private var timerDisposable: Disposable? = null

    // State variables
    private val disposables = CompositeDisposable()
    /**
     * Starts false, which matches the closed-eye icon and the masked field set up in onCreateView.
     */
    private var passwordVisible = false

    // Helper interface to communicate with the parent activity
    private lateinit var phoneRegisterInterface: WeakReference<IPhoneRegisterInterface>

    // The host activity must implement this interface
    interface IPhoneRegisterInterface {
        // Called when the user leaves the page, and also after any getUser failure, so the host
        // must handle both cases.
        fun finishRegister()
        fun openTerms(termCode: String)
        // Called when login and user data are successfully retrieved
        fun onUserReady()
    }

    /**
     * Resolves the host callback while attaching, so a host that lacks the interface fails at once
     * rather than at the first click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Held weakly, so each later call goes through get()?. and does nothing if the
            // activity has been collected.
            this.phoneRegisterInterface = WeakReference(activity as IPhoneRegisterInterface)
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement PhoneRegisterInterface")
        }
    }

    /**
     * Inflates the binding, copies the views the handlers use into lateinit fields, then wires the
     * click listeners. Every handler depends on these fields being set here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        val binding = FragmentRegisterPhoneBinding.inflate(inflater, container, false)

        editPhone = binding.inputPhone
        btnSendCode = binding.getCodeButton
        editCode = binding.inputCode
        editPassword = binding.passwordInput
        ivPasswordEye = binding.passwordEye
        checkBox = binding.registerCheckbox

        // Set listeners
        binding.userTermText.setOnClickListener { showUserTerms() }
        binding.privacyText.setOnClickListener { showPrivacyPolicy() }
        // Registration does not start unless the terms checkbox is ticked; submitIfTermsAccepted
        // performs that check.
        binding.registerButton.setOnClickListener { submitIfTermsAccepted() }
        binding.loginLayout.setOnClickListener { closePage() }
        // Starts the send-code track: validate the number, check that the account exists, send the
        // SMS, start the countdown.
        btnSendCode.setOnClickListener { validatePhoneAndCheck() }
        binding.container.setOnClickListener { hideKeyboard(it) }

        // Initialize ViewModel
        registerViewModel = ViewModelProvider(requireActivity()).get(AccountViewModel::class.java)

        // Initial state
        btnSendCode.isClickable = true
        // Matches the masked-password default, so the first toggle switches to the open eye.
        ivPasswordEye.setImageResource(R.mipmap.activity_register_eye_closed)
        ivPasswordEye.setOnClickListener { togglePasswordVisibility() }
        // Editing the phone field drives afterTextChanged, which toggles isEnabled on the send
        // button; the countdown uses isClickable instead, so the two flags are set independently.
        editPhone.addTextChangedListener(this)

        return binding.root
    }

    /**
     * Toggles password visibility.
     */
    private fun togglePasswordVisibility() {
        // Flips the flag first, so the branch below applies the new state: the plain-text
        // transformation and open eye when visible, the password mask and closed eye otherwise.
        passwordVisible = !passwordVisible
        val password = editPassword
        if (passwordVisible) {
            password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            ivPasswordEye.setImageBitmap(
                BitmapFactory.decodeResource(resources, R.mipmap.activity_register_eye_opened)
            )
        } else {
            password.transformationMethod = PasswordTransformationMethod.getInstance()
            ivPasswordEye.setImageBitmap(
                BitmapFactory.decodeResource(resources, R.mipmap.activity_register_eye_closed)
            )
        }
        // Moves the cursor back to the end of the text, because replacing the transformation
        // method can reset the selection.
        password.setSelection(password.text.length)
    }

    /**
     * Stops the countdown, then restores the label and clickability so another code can be
     * requested. It is reached from the countdown when the remaining time hits zero.
     */
    private fun resetSendButton() {
        timerDisposable?.dispose()
        btnSendCode.setText(R.string.fragment_register_phone_send_code)
        btnSendCode.isClickable = true
    }

    /**
     * Initiates the login process.
     */
    private fun login() {
        // Fourth step of registration, reached only after createUser succeeds; on success it goes
        // on to getUser, and the loading dialog stays up in between.
        val loginSingle = registerViewModel.authorizeUser().observeOn(AndroidSchedulers.mainThread())
        disposables.add(
            loginSingle.subscribeBy(
                { throwable ->
                    Logger.error("login onFailed")
                    loadingDialog?.dismiss()
                    // Each failure dismisses the dialog and shows one alert. HTTP 500, 501 and 502
                    // codes map to the server-error text and other HTTP codes to the network-error
                    // text. A timeout and a refused connection both show the timeout text, an
                    // unknown host shows the network-error text, and anything else shows the
                    // internal-error text.
                    when {
                        throwable is HttpException -> {
                            val deviceError = ErrorMapper.toDeviceError(throwable)
                            if (deviceError?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                                deviceError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                                deviceError?.error == ErrorCode.SERVER_BAD_GETAWAY
                            ) {
                                AppHelper.showAlert(requireActivity(), R.string.warning_server_error)
                            } else {
                                AppHelper.showAlert(
                                    requireActivity(),
                                    R.string.warning_network_error
                                )
                            }
                        }
                        throwable is SocketTimeoutException -> {
                            AppHelper.showAlert(requireActivity(), R.string.warning_network_timeout)
                        }
                        throwable is UnknownHostException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                        throwable is ConnectException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                        }
                        else -> {
                            AppHelper.showAlert(
                                requireActivity(),
                                R.string.warning_internal_error
                            )
                        }
                    }
                },
                { response ->
                    Logger.debug("login onSuccess")
                    // The fetched user decides what the host is told, so onUserReady fires only
                    // from getUser.
                    getUser()
                }
            )
        )
    }

    /**
     * Handles the main registration submission flow.
     */
    private fun submitRegistration() {
        // Reads all three fields once; the checkPin and createUser calls below use these same
        // values even if the user edits the fields while requests are pending.
        val code = editCode.text.toString()
        val phoneNumber = editPhone.text.toString()
        val password = editPassword.text.toString()

        // Checks run in this order, and the first failure shows its alert and returns before any
        // dialog or request is created.
        if (!AppHelper.isValidPhone(phoneNumber)) {
            AppHelper.showAlert(requireActivity(), R.string.warning_invalid_account)
            return
        }
        if (TextUtils.isEmpty(code)) {
            AppHelper.showAlert(
                requireActivity(),
                R.string.fragment_reset_pwd_warning_fill_verify_code
            )
            return
        }
        // Accepts 6 to 20 characters inclusive: "abc12" (5) is rejected, a 20-character password
        // passes, and 21 characters are rejected.
        if (TextUtils.isEmpty(password) || password.length < 6 || password.length > 20) {
            AppHelper.showAlert(
                requireActivity(),
                R.string.fragment_reset_pwd_warning_password_length_limit
            )
            return
        }

        // When the fragment is no longer attached, context is null and no dialog is built; the
        // dismiss calls use ?. so the chain still runs without one.
        context?.let {
            loadingDialog = LoadingDialog.Builder(it)
                .setMessage(R.string.warning_loading)
                .build()
        }

        // First network step. A failure shows one alert and ends the chain; success moves on to
        // createUser.
        val checkPinSingle = registerViewModel.checkPin(phoneNumber, code)
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(
            checkPinSingle.subscribeBy(
                { throwable ->
                    Logger.error("check pin onFailed")
                    loadingDialog?.dismiss()
                    when {
                        throwable is HttpException -> {
                            val deviceError = ErrorMapper.toDeviceError(throwable)
                            // INVALID_PIN is singled out so a wrong code shows its own message
                            // instead of the generic network text.
                            when (deviceError?.error) {
                                ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                    AppHelper.showAlert(
                                        requireActivity(),
                                        R.string.warning_server_error
                                    )
                                }

                                ErrorCode.INVALID_PIN -> {
                                    AppHelper.showAlert(
                                        requireActivity(),
                                        R.string.warning_wrong_verify_code
                                    )
                                }

                                else -> {
                                    AppHelper.showAlert(
                                        requireActivity(),
                                        R.string.warning_network_error
                                    )
                                }
                            }
                        }

                        // A refused connection shows the timeout text. Other non-HTTP errors,
                        // timeouts included, fall to the generic network message.
                        throwable is ConnectException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                        }

                        else -> {
                            AppHelper.showAlert(requireActivity(), R.string.warning_network_error)
                        }
                    }
                },
                { verificationResponse ->
                    Logger.debug("check pin onSuccess")
                    // Passes on the values read at submit time, so the account is created with the
                    // number whose PIN was just verified.
                    createUser(phoneNumber, password)
                }
            )
        )
    }

    /**
     * Third link of the chain. It creates the account, then logs in, so the session exists before
     * getUser runs.
     */
    private fun createUser(phoneNumber: String, password: String) {
        // The phone number also serves as the initial nickname.
        val registerSingle = registerViewModel.registerAccount(
            phoneNumber,
            password,
            nickname = phoneNumber
        ).observeOn(AndroidSchedulers.mainThread())

        disposables.add(
            registerSingle.subscribeBy( { throwable ->
                Logger.error("create User onFailed")
                loadingDialog?.dismiss()
                when {
                    throwable is HttpException -> {
                        val deviceError = ErrorMapper.toDeviceError(throwable)
                        // ACCOUNT_ALREADY_EXISTS can still occur here when the send-code check was
                        // skipped or passed before another sign-up, and INVALID_PIN is mapped as
                        // it is in checkPin.
                        when (deviceError?.error) {
                            ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                AppHelper.showAlert(requireActivity(), R.string.warning_server_error)
                            }

                            ErrorCode.ACCOUNT_ALREADY_EXISTS -> {
                                AppHelper.showAlert(
                                    requireActivity(),
                                    R.string.warning_account_already_exist
                                )
                            }

                            ErrorCode.INVALID_PIN -> {
                                AppHelper.showAlert(
                                    requireActivity(),
                                    R.string.warning_wrong_verify_code
                                )
                            }

                            else -> {
                                AppHelper.showAlert(
                                    requireActivity(),
                                    R.string.warning_network_error
                                )
                            }
                        }
                    }

                    throwable is ConnectException -> {
                        AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                    }

                    else -> {
                        AppHelper.showAlert(requireActivity(), R.string.warning_network_error)
                    }
                }
            }, { userMoshi ->
                Logger.debug("create User onSuccess")
                // The dialog is not dismissed here; login and getUser keep it open until the chain
                // ends.
                login()
            })
        )
    }

    /**
     * Last step of the chain. Success tells the host the user is ready; every failure path shows
     * an alert and then closes the registration page.
     */
    private fun getUser() {
        val userSingle = registerViewModel.getUserByAccount().observeOn(AndroidSchedulers.mainThread())
        disposables.add(
            userSingle.subscribeBy(
                { throwable ->
                    Logger.error("getUser onFailed")
                    loadingDialog?.dismiss()
                    // Same server-error grouping as the other steps, with NOT_FOUND added, whose
                    // alert callback clears stored sessions.
                    if (throwable is HttpException) {
                        val deviceError = ErrorMapper.toDeviceError(throwable)
                        when (deviceError?.error) {
                            ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                AppHelper.showAlert(requireActivity(), R.string.warning_server_error)
                            }

                            // The account-disabled alert gets a callback. When it runs, the
                            // primary and secondary repositories both drop their sessions, so no
                            // half-finished login stays stored.
                            ErrorCode.NOT_FOUND -> {
                                AppHelper.showAlert(
                                    requireActivity(),
                                    R.string.warning_account_disabled
                                ) { _, _ ->
                                    UserRepository.getPrimaryRepository().clearSession()
                                    // Both repositories are cleared, not just one.
                                    UserRepository.getSecondaryRepository().clearSession()
                                }
                            }

                            else -> AppHelper.showAlert(
                                requireActivity(),
                                R.string.warning_network_error
                            )
                        }
                    } else if (throwable is ConnectException) {
                        AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                    } else {
                        AppHelper.showAlert(requireActivity(), R.string.warning_network_error)
                    }
                    // Runs after whichever alert was shown, so any getUser failure ends the
                    // registration page, not only NOT_FOUND.
                    phoneRegisterInterface.get()?.finishRegister()
                },
                { userMoshi ->
                    Logger.debug("getUser onSuccess")
                    loadingDialog?.dismiss()
                    // The only place that reports success to the host, after login and getUser
                    // have both completed.
                    phoneRegisterInterface.get()?.onUserReady()
                }
            )
        )
    }

    // --- UI Helper and Listener Methods ---

    private fun closePage() {
        // Opening the login area uses the same host callback as finishing, so the host decides
        // where the user goes.
        phoneRegisterInterface.get()?.finishRegister()
    }

    private fun showPrivacyPolicy() {
        // The host receives a fixed key string and picks which terms page to show from it.
        phoneRegisterInterface.get()
            ?.openTerms("user_term_activity_type_privacy_policy")
    }

    private fun submitIfTermsAccepted() {
        // The checkbox is read only at submit time, so unticking it later does not affect requests
        // already running.
        if (checkBox.isChecked) {
            submitRegistration()
        } else {
            AppHelper.showAlert(
                requireActivity(),
                R.string.fragment_register_warning_not_click_term_privacy
            )
        }
    }

    private fun hideKeyboard(view: View) {
        AppHelper.hideKeyboard(requireActivity(), view)
    }

    /**
     * Uses the same phone validation as submitRegistration, so a number that cannot register
     * cannot request a code.
     */
    private fun validatePhoneAndCheck() {
        val phoneNumber = editPhone.text.toString()
        if (!AppHelper.isValidPhone(phoneNumber)) {
            AppHelper.showAlert(requireActivity(), R.string.warning_invalid_account)
            return
        }
        // An SMS is sent only when the account does not exist yet; see checkAccountExists.
        checkAccountExists(phoneNumber)
    }

    private fun showUserTerms() {
        // Same host call as showPrivacyPolicy with the user-terms key.
        phoneRegisterInterface.get()
            ?.openTerms("user_term_activity_type_user_term")
    }

    private fun checkAccountExists(phoneNumber: String) {
        val accountExistsSingle =
            registerViewModel.accountExists(phoneNumber).observeOn(AndroidSchedulers.mainThread())
        // Uses plain subscribe, where the success lambda comes first, unlike the subscribeBy calls
        // elsewhere, whose first lambda handles errors. Success with true stops the flow with an
        // alert, and false goes on to sendSms.
        disposables.add(
            accountExistsSingle.subscribe({ exist ->
                if (exist) {
                    Logger.debug("account exist")
                    AppHelper.showAlert(requireActivity(), R.string.warning_account_already_exist)
                } else {
                    Logger.debug("account not exist")
                    sendSms(phoneNumber)
                }
            }, { throwable ->
                Logger.debug("check account exist error")
                // Unlike the other handlers, this one does not touch the loading dialog, because
                // the send-code track never builds one.
                when {
                    throwable is HttpException -> {
                        val deviceError = ErrorMapper.toDeviceError(throwable)
                        if (deviceError?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                            deviceError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                            deviceError?.error == ErrorCode.SERVER_BAD_GETAWAY
                        ) {
                            AppHelper.showAlert(
                                requireActivity(),
                                R.string.warning_server_error
                            )
                        } else {
                            AppHelper.showAlert(
                                requireActivity(),
                                R.string.warning_network_error
                            )
                        }
                    }
                    // An SSL handshake failure is mapped only in this handler and gets its own
                    // message.
                    throwable is SSLHandshakeException -> AppHelper.showAlert(
                        requireActivity(),
                        R.string.warning_ssl_handshake
                    )

                    throwable is ConnectException -> AppHelper.showAlert(
                        requireContext(),
                        R.string.warning_network_timeout
                    )

                    else -> AppHelper.showAlert(requireActivity(), R.string.warning_network_error)
                }
            })
        )
    }

    /**
     * Success starts the countdown. Failure re-enables the button and restores its label so the
     * user can try again.
     */
    private fun sendSms(phoneNumber: String) {
        val sendSmsSingle =
            registerViewModel.sendSMS(phoneNumber).observeOn(AndroidSchedulers.mainThread())
        disposables.add(
            sendSmsSingle.subscribeBy(
                { throwable ->
                    Logger.error("send sms onFailed")
                    // Restores isEnabled and the default label, but leaves isClickable as it is.
                    btnSendCode.isEnabled = true
                    btnSendCode.setText(R.string.fragment_register_phone_send_code)
                    if (throwable is HttpException) {
                        val deviceError = ErrorMapper.toDeviceError(throwable)
                        when (deviceError?.error) {
                            ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                AppHelper.showAlert(requireActivity(), R.string.warning_server_error)
                            }

                            // Both named SMS errors show the same message as the else branch, so
                            // any other HTTP code also reports a failed code request.
                            ErrorCode.FAILED_TO_SEND_SMS, ErrorCode.VERIFY_SEND_MOST -> {
                                AppHelper.showAlert(
                                    requireActivity(),
                                    R.string.warning_verify_code_request_failed
                                )
                            }

                            else -> {
                                AppHelper.showAlert(
                                    requireActivity(),
                                    R.string.warning_verify_code_request_failed
                                )
                            }
                        }
                    } else if (throwable is ConnectException) {
                        AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                    } else {
                        AppHelper.showAlert(requireActivity(), R.string.warning_network_error)
                    }
                },
                { response ->
                    Logger.debug("send sms onSuccess")
                    // Shows the sent-confirmation text only until startCountdown overwrites it in
                    // the same call.
                    btnSendCode.setText(R.string.fragment_register_phone_verify_code_request_send)
                    startCountdown()
                }
            )
        )
    }

    /**
     * Locks the button and counts down once per second on the main thread. resetSendButton stops
     * it at zero.
     */
    private fun startCountdown() {
        btnSendCode.isClickable = false
        // Worked example: the label shows 60 at once. interval first emits 0 after one second,
        // which shows 60 again; tick 60 shows 0 and resets, so the lock lasts about 61 seconds.
        val totalSeconds = 60
        btnSendCode.text = totalSeconds.toString()

        // Replaces the previous timer reference without disposing it; the button is unclickable
        // while a countdown runs, which keeps two timers from being started through it.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { tick ->
                val remaining = totalSeconds - tick
                btnSendCode.text = remaining.toString()
                // Uses <= so the reset also fires if the value skips past zero.
                if (remaining <= 0) {
                    resetSendButton()
                }
            }
    }

    // TextWatcher implementation
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Only logs the text; the enable logic is in afterTextChanged.
        Logger.debug(s.toString())
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        Logger.debug(s.toString())
    }

    override fun afterTextChanged(s: Editable?) {
        val phoneNumber = s.toString()
        Logger.debug(phoneNumber)
        // An empty field disables the button. A single character enables it; full validation waits
        // until the click.
        btnSendCode.isEnabled = phoneNumber.isNotEmpty()
    }

    override fun onDestroyView() {
        // clear disposes the pending requests but leaves the composite usable. This matters
        // because the fragment object can outlive its view, and a later onCreateView adds new
        // subscriptions to the same container.
        if (!disposables.isDisposed) {
            disposables.clear()
        }
        // The timer is outside the composite, so it is disposed separately. Otherwise a running
        // tick would write to the text of a destroyed button.
        timerDisposable?.dispose()
        super.onDestroyView()
    }

}
