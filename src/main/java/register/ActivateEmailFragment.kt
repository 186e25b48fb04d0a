/*
 * Runs the account-activation step after registration: the user types the code sent to their
 * e-mail, and the fragment checks the account, enables it, logs in and fetches the user through an
 * activity-scoped AccountViewModel. Each request is an Rx single observed on the main thread,
 * tracked in one composite and shown to the user through AppHelper alerts. The flow on activate is
 * checkAccount, then enableUser, then login after the success alert is dismissed, then fetchUser,
 * which finally tells the host activity through EmailPromptRegisterInterface. A 60-second
 * countdown on the resend button starts when an e-mail argument arrives and again after each
 * resend; it is stopped on pause and restarted from 60 on resume.
 */
package register

import retrofit2.HttpException
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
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
import app.ui.binding.FragmentActivateEmailBinding
import app.ui.widget.LoadingDialog
import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * Activates a newly registered account with the code sent by e-mail.
 */
class ActivateEmailFragment : Fragment() {
    /**
     * Holds every request subscription and each resend timer, so that onDestroyView can stop all
     * their callbacks once the view is gone; clear() leaves the composite usable if the view is
     * created again.
     */
    private val disposables = CompositeDisposable()

    /**
     * The host activity must implement this, or onAttach throws. onEmailPromptCancelled is called
     * when checkAccount reports the account already enabled or when fetching the user fails;
     * onLoginSucceeded is called only after fetchUser succeeds.
     */
    interface EmailPromptRegisterInterface {
        fun onEmailPromptCancelled()
        fun onLoginSucceeded()
    }

    /**
     * The handle to the current countdown; replaced by each startResendTimer, and its isDisposed
     * state tells onPause whether a countdown was still running.
     */
    private var resendSubscription: Disposable? = null

    /**
     * Set in onPause and consumed once in onResume, so a countdown interrupted by pausing is
     * started again from 60 rather than left stopped.
     */
    private var restartResendTimerOnResume = false

    /**
     * Set only from the "email" fragment argument; while it is null, activate shows an
     * invalid-account alert and resend does nothing.
     */
    private var email: String? = null

    private lateinit var activateButton: Button
    private lateinit var resendButton: Button
    private lateinit var emailEdit: EditText

    private var loadingDialog: LoadingDialog? = null

    private lateinit var viewModel: AccountViewModel

    /**
     * Held weakly, so each call goes through get() and is silently skipped if the activity has
     * been collected.
     */
    private lateinit var emailPromptInterface: WeakReference<EmailPromptRegisterInterface>

    /**
     * Second half of activation: runs once the user dismisses the enable-success alert, and hands
     * off to fetchUser on success, so failures here never reach the host callbacks.
     */
    private fun login() {

        val observable = viewModel.authorizeUser().observeOn(
            AndroidSchedulers.mainThread()
        )

        disposables.add(observable.subscribeBy(onError = { err ->

            timber.log.Timber.e("login onFailed")

            if (err is HttpException) {
                val deviceError = ErrorMapper.instance.toDeviceError(err)
                // The three server-side codes give the server alert; any other mapped code, or a
                // null mapping, falls through to the generic network alert.
                if (deviceError?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                    deviceError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                    deviceError?.error == ErrorCode.SERVER_BAD_GETAWAY
                ) {
                    AppHelper.showAlert(requireActivity(), R.string.warning_server_error)
                } else {

                    AppHelper.showAlert(requireActivity(), R.string.warning_network_error)
                }

            } else if (err is SocketTimeoutException) {
                AppHelper.showAlert(requireActivity(), R.string.warning_network_timeout)
            } else if (err is UnknownHostException) {
                AppHelper.showAlert(requireContext(), R.string.warning_network_error)
            } else if (err is ConnectException) {
                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
            } else {
                AppHelper.showAlert(requireActivity(), R.string.warning_internal_error)
            }
        }, onSuccess = {
            timber.log.Timber.d("login onSuccess")

            fetchUser()
        }))
    }

    /**
     * Last step of the flow. Success and failure both stop the resend countdown; success reports
     * login to the host, and failure reports the prompt as cancelled after the alert is shown.
     */
    private fun fetchUser() {

        val observable = viewModel.getUserByAccount().observeOn(
            AndroidSchedulers.mainThread()
        )

        disposables.add(observable.subscribeBy(onError = { error ->
            timber.log.Timber.e("getUser onFailed")
            if (error is HttpException) {
                val deviceError = ErrorMapper.instance.toDeviceError(error)
                if (deviceError?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                    deviceError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                    deviceError?.error == ErrorCode.SERVER_BAD_GETAWAY
                ) {
                    AppHelper.showAlert(requireActivity(), R.string.warning_server_error)
                } else if (deviceError?.error == ErrorCode.NOT_FOUND) {
                    // NOT_FOUND is shown as a disabled account, and dismissing that alert clears
                    // the session of both the primary and secondary repositories.
                    AppHelper.showAlert(
                        requireActivity(),
                        R.string.warning_account_disabled
                    ) { dialog: DialogInterface?, which: Int ->
                        UserRepository.primaryRepository.clearSession()
                        UserRepository.secondaryRepository.clearSession()
                    }
                } else {

                    AppHelper.showAlert(requireActivity(), R.string.warning_network_error)
                }
            } else if (error is ConnectException) {
                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
            } else {
                AppHelper.showAlert(requireActivity(), R.string.warning_network_error)
            }
            emailPromptInterface.get()?.onEmailPromptCancelled()

            cancelResendTimer()

        }, onSuccess = {
            timber.log.Timber.d("getUser onSuccess")
            cancelResendTimer()
            emailPromptInterface.get()?.onLoginSucceeded()
        }))
    }

    /**
     * Only stops the ticks; the button keeps whatever text and enabled state the last tick gave
     * it.
     */
    private fun cancelResendTimer() {
        if (resendSubscription != null) {
            resendSubscription?.dispose()
        }
    }

    /**
     * Dismisses any earlier loading dialog (normally the one from onActivateClicked) before
     * building its own, so only the newest dialog is tracked in loadingDialog.
     */
    private fun enableUser(userId: String, verifyCode: String) {

        if (loadingDialog != null) {
            loadingDialog?.dismiss()
        }
        val progressDialog = LoadingDialog.Builder(requireContext())
            .build()
        loadingDialog = progressDialog

        val observable = viewModel.enableUser(userId, verifyCode).observeOn(
            AndroidSchedulers.mainThread()
        )

        // login runs from the alert's button callback, so the user must acknowledge success before
        // the login request starts.
        val disposable = observable.subscribe({
            AppHelper.showAlert(
                requireContext(),
                R.string.fragment_activate_success_tip
            ) { dialog: DialogInterface?, which: Int -> login() }
            progressDialog.dismiss()
        }, { err: Throwable ->
            progressDialog.dismiss()

            timber.log.Timber.e("enable user failed")

            if (err is HttpException) {
                val deviceError = ErrorMapper.instance.toDeviceError(err)
                if (deviceError?.error == ErrorCode.BAD_REQUEST) {
                    AppHelper.showAlert(requireContext(), R.string.warning_wrong_verify_code)
                } else if (deviceError != null && deviceError.code >= 500) {
                    AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                } else {

                    AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                }
            } else if (err is ConnectException) {
                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
            } else {
                AppHelper.showAlert(requireContext(), R.string.warning_network_error)
            }
        })
        disposables.add(disposable)
    }

    private fun ignoreDialogClick(dialog: DialogInterface?, which: Int) {}

    private fun ignoreDialogClick2(dialog: DialogInterface?, which: Int) {}

    /**
     * Validation runs in order: a detached fragment returns silently, a missing e-mail and then an
     * empty code each show an alert and stop, and only then is a loading dialog shown and
     * checkAccount requested.
     */
    private fun onActivateClicked() {
        if (context == null) {
            return
        }
        if (email == null) {
            AppHelper.showAlert(
                requireActivity(),
                R.string.warning_invalid_account
            ) { dialog: DialogInterface?, which: Int -> ignoreDialogClick(dialog, which) }
            return
        }
        val code = emailEdit!!.text.toString()
        // isBlank also covers the empty string, so codes of only whitespace are rejected as well.
        if (code.isEmpty() || code.isBlank()) {
            AppHelper.showAlert(
                requireActivity(),
                R.string.fragment_reset_pwd_warning_fill_verify_code
            ) { dialog: DialogInterface?, which: Int -> ignoreDialogClick2(dialog, which) }
            return
        }
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
        }
        val progressDialog = LoadingDialog.Builder(requireContext())
            .build()
        loadingDialog = progressDialog

        val observable = viewModel.checkAccount(email!!).observeOn(
            AndroidSchedulers.mainThread()
        )

        // The boolean says whether the account is already enabled: if true, the prompt is reported
        // cancelled and the countdown stopped; if false, the typed code is sent through
        // enableUser.
        val disposable = observable.subscribe({ enabled: Boolean ->
            if (enabled) {
                emailPromptInterface.get()?.onEmailPromptCancelled()
                cancelResendTimer()
            } else {
                // With no userId on the view model's user, the lambda returns early after
                // dismissing the dialog, so no request is made and no alert is shown.
                val userId = viewModel.getUser().userId ?: run {
                    progressDialog.dismiss()
                    return@subscribe
                }

                enableUser(userId, code)
            }
            progressDialog.dismiss()
        }) { err: Throwable ->
            progressDialog.dismiss()
            timber.log.Timber.e("checkoutAccountEnable failed")
            if (err is HttpException) {
                val deviceError = ErrorMapper.instance.toDeviceError(err)
                // Send failures and hitting the send limit share one alert; other errors are split
                // by status as in enableUser.
                if (deviceError?.error == ErrorCode.FAILED_TO_SEND_SMS || deviceError?.error == ErrorCode.VERIFY_SEND_MOST) {
                    AppHelper.showAlert(
                        requireContext(),
                        R.string.warning_verify_code_request_failed
                    )
                } else if (deviceError != null && deviceError.code >= 500) {
                    AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                } else {

                    AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                }
            } else if (err is ConnectException) {
                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
            } else {
                AppHelper.showAlert(requireContext(), R.string.warning_network_error)
            }
        }
        disposables.add(disposable)
    }

    /**
     * Quietly does nothing when detached or without an e-mail, and has no loading dialog; the
     * button itself is disabled only by the countdown.
     */
    private fun onResendClicked() {
        if (context == null) {
            return
        }
        if (email == null) {
            return
        }
        val observable = viewModel.activateAccount(email!!).observeOn(
            AndroidSchedulers.mainThread()
        )

        // The new countdown starts only when the user dismisses the sent alert, not when the
        // request succeeds.
        val disposable = observable.subscribe({
            AppHelper.showAlert(
                requireContext(),
                R.string.fragment_register_email_warning_new_activation_email_sent
            ) { dialog: DialogInterface?, which: Int ->
                startResendTimer()
            }
        }, { err: Throwable ->
            if (err is HttpException) {
                val deviceError = ErrorMapper.instance.toDeviceError(err)
                if (deviceError?.error == ErrorCode.FAILED_TO_SEND_SMS || deviceError?.error == ErrorCode.VERIFY_SEND_MOST) {
                    AppHelper.showAlert(
                        requireContext(),
                        R.string.warning_verify_code_request_failed
                    )
                } else if (deviceError != null && deviceError.code >= 500) {
                    AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                } else {

                    AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                }
            } else if (err is ConnectException) {
                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
            } else {
                AppHelper.showAlert(requireContext(), R.string.warning_network_error)
            }
        })
        disposables.add(disposable)
    }

    /**
     * The cast is made on each attach, so a host that does not implement the interface fails at
     * once with a message naming the activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            emailPromptInterface =
                WeakReference(activity as EmailPromptRegisterInterface)
        } catch (e: ClassCastException) {
            throw ClassCastException(
                activity.toString()
                        + " must implement EmailPromptRegisterInterface"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the user data set here and in other fragments of the same
        // activity live in one shared view model.
        viewModel = ViewModelProvider(requireActivity())[AccountViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
// Inflate the layout for this fragment

        val binding = FragmentActivateEmailBinding.inflate(inflater, container, false)

        // Username and password go onto the view model's user object before any click, and an
        // e-mail argument also starts the first countdown, so a fragment created without arguments
        // shows an enabled resend button.
        val args = arguments

        if (args != null) {
            args.getString("username").also {
                if (it != null) {
                    viewModel.getUser().account = it
                }
            }
            args.getString("password").also {
                if (it != null) {
                    viewModel.getUser().password = it
                }
            }

            args.getString("email").also {
                if (it != null) {
                    email = it

                    startResendTimer()
                }
            }
        }

        resendButton = binding.resendButton
        activateButton = binding.activateEmailButton
        emailEdit = binding.activateEmailEdit

        // The listeners are set on every onCreateView, because the button fields are rebound to
        // each new binding.
        resendButton.setOnClickListener { onResendClick(it) }
        activateButton.setOnClickListener { onActivateClick(it) }

        // Tapping anywhere on the background hides the soft keyboard.
        binding.root.setOnClickListener { onEmailViewClick(it) }
        return binding.root
    }

    /**
     * Clearing before super stops every pending request and the countdown, so no callback touches
     * the view after it has been destroyed.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun onResendClick(view: View) {
        onResendClicked()
    }

    private fun onEmailViewClick(view: View) {
        AppHelper.hideKeyboard(requireActivity(), view)
    }

    private fun onActivateClick(view: View) {
        onActivateClicked()
    }

    // Counts down 60 seconds on the resend button before it can be used again.
    private fun startResendTimer() {
        if (resendSubscription != null) {
            resendSubscription?.dispose()
        }

        // interval emits 0, 1, 2 … one second apart; takeWhile keeps t from 0 to 60, so the button
        // shows 60 down to 0 over about 61 seconds and completes when 61 arrives. Until the first
        // tick after one second, the button keeps its earlier state.
        val observable: Observable<Long> =
            Observable.interval(1, TimeUnit.SECONDS).takeWhile { t -> t <= 60 }.observeOn(
                AndroidSchedulers.mainThread()
            )

        // An error resets the button by hand, completion does the same through resetResendButton,
        // and both then dispose the subscription.
        resendSubscription = observable.subscribe(
            { t ->
                resendButton?.text =
                    "${resources.getString(R.string.fragment_register_email_prompt_resend)}(${60 - t})"
                resendButton?.isEnabled = false
            },
            { e ->
                resendButton?.text = resources.getString(R.string.fragment_register_email_prompt_resend)
                resendButton?.isEnabled = true
                cancelResendTimer()
            },
            {
                resetResendButton()
            })

        // Added to the composite too, so onDestroyView stops the countdown along with the
        // requests.
        disposables.add(resendSubscription!!)
    }

    private fun resetResendButton() {

        resendButton?.text = resources.getString(R.string.fragment_register_email_prompt_resend)
        resendButton?.isEnabled = true

        cancelResendTimer()
    }

    override fun onPause() {
        // True only while a countdown exists and has not yet finished or been cancelled; a
        // finished timer has disposed itself through resetResendButton, so it is not restarted.
        restartResendTimerOnResume = resendSubscription?.isDisposed == false
        cancelResendTimer()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so each pause leads to at most one restart.
        if (restartResendTimerOnResume) {
            restartResendTimerOnResume = false
            startResendTimer()
        }
    }
}
