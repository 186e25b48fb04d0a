/*
 * Drives the first step of a password reset: it takes an account, confirms the account exists,
 * asks the server to send a verification code by email or SMS, then starts a 60-second resend
 * countdown on the button. A click runs requestCode, which checks connectivity and account format
 * and then calls showLoadingAndCheck and checkAccountExists. That in turn calls sendEmailMessage
 * or sendSmsMessage, each an Rx chain observed on the main thread. The typed account is kept in an
 * AccountResetViewModel shared through the host activity, and the activity is told through
 * ResetPwdSendCodeFragmentInterface once a code is sent. All subscriptions go into one
 * CompositeDisposable that onDestroy ends together.
 */
package app.resetpwd

import retrofit2.HttpException
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.context.UserRepository
import app.error.ErrorCode
import app.ui.AppHelper
import app.ui.binding.ResetPwdCodeBinding
import app.ui.widget.LoadingDialog
import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import alexa.NetworkMonitor
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import logging.Logger
import app.error.ApiException
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

class ResetPwdSendCodeFragment : Fragment() {

    /**
     * Obtained from the host activity's provider in onCreate, so other fragments that ask the same
     * activity see the same account value.
     */
    private lateinit var viewModel: AccountResetViewModel
    /**
     * Holds every network and countdown subscription so onDestroy can end them together, which
     * stops callbacks that would touch a destroyed fragment.
     */
    private val disposables = CompositeDisposable()

    /**
     * Weak so the fragment does not keep the activity alive; get() can return null, and then the
     * code-sent notice is skipped.
     */
    private lateinit var resetPwdSendCodeFragmentInterface: WeakReference<ResetPwdSendCodeFragmentInterface>
    private var loadingDialog: LoadingDialog? = null
    /**
     * Kept apart from disposables so that starting a new countdown or tearing down the view can
     * stop just the timer.
     */
    private var countdownDisposable: Disposable? = null

    private lateinit var editAccount: EditText
    private lateinit var buttonGetCode: Button

    /**
     * Implemented by the host activity, which is called after a code request succeeds by either
     * email or SMS.
     */
    interface ResetPwdSendCodeFragmentInterface {
        fun onCodeSent()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast is checked at attach time, so a host that lacks the interface fails at once
            // with a clear message rather than on the first successful send.
            resetPwdSendCodeFragmentInterface = WeakReference(activity as ResetPwdSendCodeFragmentInterface)
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement ResetPwdSendCodeFragmentInterface")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(AccountResetViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: ResetPwdCodeBinding = ResetPwdCodeBinding.inflate(inflater, container, false)
        editAccount = binding.accountEdit
        buttonGetCode = binding.getCodeButton

        // prefill the account field from the current user
        if (!TextUtils.isEmpty(UserRepository.getPrimaryRepository().city)) {
            // City is preferred and region is used only when city is empty; when both are empty,
            // neither branch runs, leaving the field blank and viewModel.account unchanged.
            editAccount.setText(UserRepository.getPrimaryRepository().city)
            editAccount.setSelection(editAccount.text.length)
            viewModel.account = UserRepository.getPrimaryRepository().city.toString()
        } else if (!TextUtils.isEmpty(UserRepository.getPrimaryRepository().region)) {
            editAccount.setText(UserRepository.getPrimaryRepository().region)
            editAccount.setSelection(editAccount.text.length)
            viewModel.account = UserRepository.getPrimaryRepository().region.toString()
        }

        buttonGetCode.setOnClickListener { requestCode() }

        return binding.root
    }

    override fun onDestroy() {
        // The isDisposed check avoids a second dispose; disposing here also ends the countdown if
        // cancelCountdown has not already done so.
        if (!disposables.isDisposed) disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The countdown writes to buttonGetCode, so it is stopped together with the view.
        cancelCountdown()
        super.onDestroyView()
    }

    private fun requestCode() {
        // Saved before any check, so the view model holds the typed text even when the request
        // stops on a missing network or an invalid account.
        viewModel.account = editAccount.getText().toString()
        //check network connection status
        if (!NetworkMonitor.isNetworkAvailable) {
            // Connectivity is checked before format, so an offline user sees only the no-internet
            // toast.
            AppHelper.showToast(requireContext(), R.string.warning_no_internet_connection)
            return
        }
        if (!AppHelper.isValidAccount(editAccount.getText().toString())) {
            // The alert's button handler does nothing, so acknowledging it just returns the user
            // to the form.
            AppHelper.showAlert(requireActivity(), R.string.warning_invalid_account) { dialog, which ->
                onInvalidAccountDialogOk(dialog, which)
            }
            return
        }

        Logger.d(viewModel.account)
        showLoadingAndCheck(editAccount.getText().toString())
    }

    private fun showLoadingAndCheck(account: String) {
        //show progress bar
        if (loadingDialog != null) {
            // A dialog still showing from an earlier attempt is dismissed and dropped before a new
            // one is built; one that is not showing is simply replaced.
            if (loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
                loadingDialog = null
            }
        }
        val builder = LoadingDialog.Builder(requireContext())
        loadingDialog = builder.build()
        checkAccountExists(account)
    }

    private fun checkAccountExists(account: String) {
        // Results are observed on the main thread because the callbacks dismiss the dialog, show
        // toasts and may start the countdown.
        val disposable = viewModel.checkAccount(account)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ exists ->
                if (exists) {
                    Logger.d("account exist")
                    // The view model's isValidAccount picks the channel: true sends by email and
                    // false by SMS. Both paths take over the loading dialog and dismiss it
                    // themselves.
                    if (viewModel.isValidAccount(account)) {
                        sendEmailMessage(account)
                    } else {
                        sendSmsMessage(account)
                    }
                } else {
                    Logger.d("account not exist")
                    // A false result is not an error, so it gets its own toast here rather than
                    // going through the error handler below.
                    loadingDialog?.dismiss()
                    AppHelper.showToast(requireContext(), R.string.warning_account_not_exist)
                }
            }, { throwable ->
                Logger.e("check account exist error")
                loadingDialog?.dismiss()
                if (throwable is HttpException) {
                    // toDeviceError may return null, in which case every err?.error comparison is
                    // false and the last else shows the generic network error. For example,
                    // ACCOUNT_NOT_EXISTS shows the same toast as a false result.
                    val err = ErrorMapper.toDeviceError(throwable)
                    if (err?.error == ErrorCode.SERVER_INTERNAL_ERROR || err?.error == ErrorCode.SERVER_NOT_IMPLEMENTED || err?.error == ErrorCode.SERVER_BAD_GETAWAY) AppHelper.showToast(requireContext(), R.string.warning_server_error) else if (err?.error == ErrorCode.NOT_FOUND || err?.error == ErrorCode.ACCOUNT_NOT_EXISTS) AppHelper.showToast(requireContext(), R.string.warning_account_not_exist) else AppHelper.showToast(requireContext(), R.string.warning_network_error)
                } else if (throwable is SocketTimeoutException) {
                    // Socket timeouts and connect failures share the timeout message, an unknown
                    // host maps to the general network error, and any other exception maps to the
                    // internal error.
                    AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
                } else if (throwable is UnknownHostException) {
                    AppHelper.showToast(requireContext(), R.string.warning_network_error)
                } else if (throwable is ConnectException) {
                    AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
                } else {
                    AppHelper.showToast(requireContext(), R.string.warning_internal_error)
                }
            })
        disposables.add(disposable)
    }

    private fun sendEmailMessage(account: String) {
        val disposable = viewModel.requestPasswordReset(account)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ unused ->
                Logger.d("send email success")
                loadingDialog?.dismiss()
                startCountdown()
                // The host is notified only after the countdown starts; on failure it hears
                // nothing and the user stays on this form.
                resetPwdSendCodeFragmentInterface.get()?.onCodeSent()
            }, { throwable ->
                Logger.d("send email failed" + throwable.message)
                loadingDialog?.dismiss()
                if (throwable is HttpException) {
                    val err = ErrorMapper.toDeviceError(throwable)
                    // Unlike the account check, VERIFY_SEND_MOST gets the request-failed toast and
                    // INVALID_FAILED_OR_ARGUMENT gets the invalid-account toast, and there is no
                    // not-found case.
                    if (err?.error == ErrorCode.SERVER_INTERNAL_ERROR || err?.error == ErrorCode.SERVER_NOT_IMPLEMENTED || err?.error == ErrorCode.SERVER_BAD_GETAWAY) AppHelper.showToast(requireContext(), R.string.warning_server_error) else if (err?.error == ErrorCode.VERIFY_SEND_MOST) AppHelper.showToast(requireContext(), R.string.warning_verify_code_request_failed) else if (err?.error == ErrorCode.INVALID_FAILED_OR_ARGUMENT) AppHelper.showToast(requireContext(), R.string.warning_invalid_account) else AppHelper.showToast(requireContext(), R.string.warning_network_error)
                } else if (throwable is SocketTimeoutException) {
                    AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
                } else if (throwable is UnknownHostException) {
                    AppHelper.showToast(requireContext(), R.string.warning_network_error)
                } else if (throwable is ConnectException) {
                    AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
                } else {
                    AppHelper.showToast(requireContext(), R.string.warning_internal_error)
                }
            })
        disposables.add(disposable)
    }

    private fun sendSmsMessage(account: String) {

        //send sms message
        disposables.add(viewModel.sendSmsCode(account).observeOn(AndroidSchedulers.mainThread()).subscribeBy({ throwable ->
            Logger.d("send sms failed" + throwable.message)
            // With subscribeBy the first lambda is onError and the second is onComplete, the
            // reverse of the order in the subscribe calls above; the error mapping matches
            // sendEmailMessage.
            loadingDialog?.dismiss()
            if (throwable is HttpException) {
                val err = ErrorMapper.toDeviceError(throwable)
                if (err?.error == ErrorCode.SERVER_INTERNAL_ERROR || err?.error == ErrorCode.SERVER_NOT_IMPLEMENTED || err?.error == ErrorCode.SERVER_BAD_GETAWAY) AppHelper.showToast(requireContext(), R.string.warning_server_error) else if (err?.error == ErrorCode.VERIFY_SEND_MOST) AppHelper.showToast(requireContext(), R.string.warning_verify_code_request_failed) else if (err?.error == ErrorCode.INVALID_FAILED_OR_ARGUMENT) AppHelper.showToast(requireContext(), R.string.warning_invalid_account) else AppHelper.showToast(requireContext(), R.string.warning_network_error)
            } else if (throwable is SocketTimeoutException) {
                AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
            } else if (throwable is UnknownHostException) {
                AppHelper.showToast(requireContext(), R.string.warning_network_error)
            } else if (throwable is ConnectException) {
                AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
            } else {
                AppHelper.showToast(requireContext(), R.string.warning_internal_error)
            }
        }, {
            // Success here means the SMS call completed, and the same steps as the email path
            // follow: dismiss, countdown, notify the host.
            Logger.d("send sms success")
            loadingDialog?.dismiss()
            startCountdown()
            resetPwdSendCodeFragmentInterface.get()?.onCodeSent()
        }))
    }

    private fun startCountdown() {
        // Any running countdown is stopped first so two timers never write to the button at once.
        countdownDisposable?.dispose()
        // interval emits 0, 1, 2 and so on, one per second, starting one second after subscribing.
        // takeWhile passes 0 through 60, so the label reads 60 down to 0, and the stream completes
        // when 61 arrives, about 62 seconds in.
        val disposable = Observable.interval(1, TimeUnit.SECONDS)
                .takeWhile { it <= 60 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it ->

                    val buttonText = resources.getString(R.string.fragment_register_phone_send_code) + "(${60 - it})"
                    // Each tick rewrites the label and keeps the button disabled, so no second
                    // code can be requested while the count runs.
                    buttonGetCode.text = buttonText
                    buttonGetCode.isEnabled = false
                }, {
                    // On error, as on completion, the plain label comes back and the button is
                    // enabled again.
                    buttonGetCode.setText(R.string.fragment_register_phone_send_code)
                    buttonGetCode.isEnabled = true
                },
                        {
                            buttonGetCode.setText(R.string.fragment_register_phone_send_code)
                            buttonGetCode.isEnabled = true
                        })

        countdownDisposable = disposable
        // Also tracked in disposables so onDestroy ends it as well; a second dispose through
        // cancelCountdown has no effect in Rx.
        disposables.add(disposable)
    }

    private fun cancelCountdown() {
        countdownDisposable?.dispose()
        // Cleared so a later startCountdown finds no old subscription to dispose.
        countdownDisposable = null
    }

    // nothing to do when the invalid account warning is acknowledged
    private fun onInvalidAccountDialogOk(dialog: DialogInterface?, which: Int) {
    }
}
