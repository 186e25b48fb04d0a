/*
 * Shows a password-reset form where the user enters a verification code and types a new password
 * twice, then sends the reset through an AccountResetViewModel shared with the host activity.
 * submit checks in order: network availability, password length 6 to 20, that the two entries
 * match, and that the code is filled in; the first failing check shows an alert and stops. If the
 * account passes viewModel.isValidAccount, resetEmailPwd is called directly; otherwise checkPin
 * verifies the code first, and only on success calls resetPhonePwd. Each request is observed on
 * the main thread and kept in disposables, which onDestroy disposes. Failures map to alert
 * messages; success shows a dialog whose closing tells the host activity, through
 * ResetPwdInterface, that login is required again.
 */
package app.resetpwd

import retrofit2.HttpException
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.disposables.CompositeDisposable
import app.rx.schedulers.AndroidSchedulers
import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import alexa.NetworkMonitor
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.error.ErrorCode
import app.ui.AppHelper
import app.ui.binding.FragmentResetPwdBinding
import com.dorrinia.android.common_models.moshi.UserMoshi
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import logging.Logger
import app.error.ApiException
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The host activity must implement ResetPwdInterface, or onAttach throws; the view fields are
 * usable only after onCreateView has run.
 */
class ResetPwdConfirmPwdFragment : Fragment() {

    private lateinit var editCode: EditText
    private lateinit var editNewPwd: EditText
    private lateinit var editConfirmPwd: EditText
    private lateinit var ivNewPwdEye: ImageView
    private lateinit var ivConfirmPwdEye: ImageView
    private lateinit var viewModel: AccountResetViewModel
    /**
     * Held weakly, so get() can return null; the back and relogin callbacks use ?. and then do
     * nothing.
     */
    private lateinit var resetPwdInterface: WeakReference<ResetPwdInterface>

    /**
     * Both flags start false to match the masked fields and closed-eye icons set up in
     * onCreateView; each toggle flips its own flag.
     */
    private var newPwdVisible = false
    private var confirmPwdVisible = false

    /**
     * Collects every request subscription so that onDestroy can stop them all in one call.
     */
    private val disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast fails for an activity that does not implement the interface; the rethrown
            // exception names that activity in its message.
            resetPwdInterface = WeakReference<ResetPwdInterface>(activity as ResetPwdInterface)
        } catch (castException: ClassCastException) {
            /** The activity does not implement the listener.  */
            throw ClassCastException(activity.toString() + " must implement ResetPwdInterface")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity rather than the fragment, so other fragments that ask the same
        // activity get this instance; submit reads viewModel.account from it.
        viewModel = ViewModelProvider(requireActivity()).get(AccountResetViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding itself is not kept; only the views used later are copied into the lateinit
        // fields.
        val binding = FragmentResetPwdBinding.inflate(inflater, container, false)

        editCode = binding.codeEdit
        editNewPwd = binding.newPasswordEdit
        editConfirmPwd = binding.confirmPasswordEdit
        ivNewPwdEye = binding.newPasswordEye
        ivConfirmPwdEye = binding.confirmPasswordEye

        binding.backButton.setOnClickListener { view ->
            onBackClick(view)
        }

        binding.doneButton.setOnClickListener { view ->
            onSubmitClick(view)
        }
        ivNewPwdEye.setOnClickListener { view ->
            onNewPwdEyeClick(view)
        }
        ivConfirmPwdEye.setOnClickListener { view ->
            onConfirmPwdEyeClick(view)
        }

        // Both password fields start masked, consistent with newPwdVisible and confirmPwdVisible
        // being false.
        editNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
        editConfirmPwd.transformationMethod = PasswordTransformationMethod.getInstance()
        // With no context the eye icons keep their layout background; the first toggle sets them
        // through requireActivity.
        context?.let {
            ivNewPwdEye.background = ContextCompat.getDrawable(it, R.mipmap.activity_register_eye_closed)
            ivConfirmPwdEye.background = ContextCompat.getDrawable(it, R.mipmap.activity_register_eye_closed)
        }

        return binding.root
    }

    override fun onDestroy() {
        // After dispose, pending requests deliver no callbacks, so their error and success
        // handlers cannot call requireContext on a destroyed fragment.
        if (!disposables.isDisposed)
            disposables.dispose()
        super.onDestroy()
    }

    /**
     * button click
     */
    private fun onBackClick(view: View?) {
        // Does nothing if the activity has already been collected.
        resetPwdInterface.get()?.onBack()
    }

    private fun onSubmitClick(view: View?) {
        submit()
    }

    private fun onNewPwdEyeClick(view: View?) {
        toggleNewPwdVisibility()
    }

    private fun onConfirmPwdEyeClick(view: View?) {
        toggleConfirmPwdVisibility()
    }

    /**
     * Submit form
     */
    private fun submit() {
        // Both entries are compared as typed, with no trimming, so a trailing space counts as a
        // character.
        val pwd = editNewPwd.text.toString()
        val rePwd = editConfirmPwd.text.toString()
        // The network check runs before any form validation, so an offline user sees only the
        // connection warning.
        if (!NetworkMonitor.isNetworkAvailable) {
            // no connection
            AppHelper.showAlert(requireContext(), R.string.warning_no_internet_connection)
            return
        }
        // Example: a 5-character password is rejected, 6 and 20 characters pass, and 21 characters
        // is rejected with the same length alert.
        if (TextUtils.isEmpty(pwd) || pwd.length < 6 || pwd.length > 20) {
            AppHelper.showAlert(requireActivity(), R.string.fragment_reset_pwd_warning_password_length_limit) {
                    dialog, which ->
                onLengthDialogClosed(dialog, which)
            }
            return
        }
        // Exact, case-sensitive comparison; "Secret1" and "secret1" count as a mismatch.
        if (pwd != rePwd) {
            AppHelper.showAlert(requireActivity(), R.string.fragment_reset_pwd_warning_password_not_match) {
                    dialog, which ->
                onPasswordMismatchDialogClosed(dialog, which)
            }
            return
        }
        // The code is checked only for emptiness; a code made of spaces passes here and is sent as
        // is.
        if (TextUtils.isEmpty(editCode.text.toString())) {
            AppHelper.showAlert(requireActivity(), R.string.fragment_reset_pwd_warning_fill_verify_code) {
                    dialog, which ->
                onFillCodeDialogClosed(dialog, which)
            }
            return
        }

        // The valid-account path sends the password and pin in one request; the other path must
        // pass verifyCode before any password change is sent.
        if (viewModel.isValidAccount(viewModel.account)) {
            val user = UserMoshi()
            user.password = pwd
            user.pin = editCode.text.toString()
            resetEmailPwd(user)
        } else {
            // check pin before allowing resetting pwd
            checkPin(viewModel.account, pwd, editCode.text.toString())
        }
    }

    /**
     * Verifies the pin for the account and, only when that succeeds, sends the password change;
     * the password and pin are carried as arguments.
     */
    private fun checkPin(account: String, password: String, pin: String) {

        val disposable =
            viewModel.verifyCode(account, pin)
                .observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            { error ->
                Logger.log("check pin failed" + error.message)
                if (error is HttpException) {
                    // The mapper's result is nullable; when it is null, every comparison below is
                    // false and the user sees the generic network error.
                    var apiError: ApiException? = ErrorMapper.toDeviceError(error)
                    // The three server-side codes share one server-error alert;
                    // INVALID_FAILED_OR_ARGUMENT, INVALID_PIN, NOT_FOUND and ACCOUNT_NOT_EXISTS
                    // get their own messages, and any other HTTP error falls back to the network
                    // error.
                    if (apiError?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                        apiError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                        apiError?.error == ErrorCode.SERVER_BAD_GETAWAY
                    ) {
                        AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                    } else if (apiError?.error == ErrorCode.INVALID_FAILED_OR_ARGUMENT) {
                        AppHelper.showAlert(requireContext(), R.string.warning_invalid_account)
                    } else if (apiError?.error == ErrorCode.INVALID_PIN
                    ) {
                        AppHelper.showAlert(
                            requireContext(),
                            R.string.warning_wrong_verify_code
                        )
                    } else if (apiError?.error == ErrorCode.NOT_FOUND
                        || apiError?.error == ErrorCode.ACCOUNT_NOT_EXISTS
                    ) {
                        AppHelper.showAlert(requireContext(), R.string.warning_account_not_exist)
                    } else {
                        AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                    }
                } else if (error is SocketTimeoutException) {
                    AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                } else if (error is UnknownHostException) {
                    AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                } else if (error is ConnectException) {
                    AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                } else {
                    AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                }
            },
            { checkPinResult ->
                /** check pin successfully */
                Logger.log("check pin success")
                // Built from the values captured at submit time, so edits made to the fields while
                // verification runs are not sent.
                val user = UserMoshi()
                user.password = password
                user.pin = pin
                resetPhonePwd(user)
            })

        // Added so that onDestroy can cancel the verification while it is still in flight.
        disposables.add(disposable)
    }

    private fun onFillCodeDialogClosed(dialog: DialogInterface, which: Int) {

    }

    private fun onPasswordMismatchDialogClosed(dialog: DialogInterface, which: Int) {

    }

    private fun onLengthDialogClosed(dialog: DialogInterface, which: Int) {

    }

    /**
     * Flips the confirm field between plain and masked text and swaps the eye icon to match.
     */
    private fun toggleConfirmPwdVisibility() {
        confirmPwdVisible = !confirmPwdVisible
        if (confirmPwdVisible) {
            editConfirmPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            ivConfirmPwdEye.background = ContextCompat.getDrawable(requireActivity(), R.mipmap.activity_register_eye_opened)
        } else {
            editConfirmPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            ivConfirmPwdEye.background = ContextCompat.getDrawable(requireActivity(), R.mipmap.activity_register_eye_closed)
        }
        // Puts the cursor back at the end of the text after the transformation is swapped.
        editConfirmPwd.setSelection(editConfirmPwd.text.length)
    }

    /**
     * Same as toggleConfirmPwdVisibility, but for the new-password field and its own flag and
     * icon.
     */
    private fun toggleNewPwdVisibility() {
        newPwdVisible = !newPwdVisible
        if (newPwdVisible) {
            editNewPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            ivNewPwdEye.background = ContextCompat.getDrawable(requireActivity(), R.mipmap.activity_register_eye_opened)
        } else {
            editNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            ivNewPwdEye.background = ContextCompat.getDrawable(requireActivity(), R.mipmap.activity_register_eye_closed)
        }
        editNewPwd.setSelection(editNewPwd.text.length)
    }

    /**
     * Sends password and pin together through viewModel.resetEmail; unlike the other paths, a
     * BAD_REQUEST response is what shows the wrong-code alert.
     */
    private fun resetEmailPwd(user: UserMoshi) {
        val disposable =
            
                viewModel.resetEmail(user)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                { error ->
                    Logger.log("reset email pwd failed" + error.message)

                    if (error is HttpException) {
                        // A null mapping result falls through to the network error alert.
                        val cloudError = ErrorMapper.toDeviceError(error)
                        if (cloudError?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                            cloudError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                            cloudError?.error == ErrorCode.SERVER_BAD_GETAWAY
                        ) {
                            AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                        } else if (cloudError?.error == ErrorCode.BAD_REQUEST) {
                            AppHelper.showAlert(
                                requireContext(),
                                R.string.warning_wrong_verify_code
                            )
                        } else {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                    } else if (error is SocketTimeoutException) {
                        AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                    } else if (error is UnknownHostException) {
                        AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                    } else if (error is ConnectException) {
                        AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                    } else {
                        AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                    }
                },
                { newUser ->
                    Logger.log("reset email pwd success")
                    // The user must close this dialog before the host is asked to start a new
                    // login.
                    AppHelper.showAlert(
                        activity!!,
                        R.string.fragment_reset_pwd_warning_password_reset_relogin
                    ) { dialog, which -> onReloginDialogClosed(dialog, which) }
                }
            )

        disposables.add(disposable)
    }

    /**
     * Runs only after checkPin succeeded; sends the new password and the same pin through
     * viewModel.updateUser, and maps INVALID_PIN to the wrong-code alert.
     */
    private fun resetPhonePwd(user: UserMoshi) {
        val disposable =
            
                viewModel.updateUser(user)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                { error ->
                    Logger.log("reset phone pwd failed" + error.message)
                    if (error is HttpException) {
                        val cloudError = ErrorMapper.toDeviceError(error)
                        if (cloudError?.error == ErrorCode.SERVER_INTERNAL_ERROR ||
                            cloudError?.error == ErrorCode.SERVER_NOT_IMPLEMENTED ||
                            cloudError?.error == ErrorCode.SERVER_BAD_GETAWAY
                        ) {
                            AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                        } else if (cloudError?.error == ErrorCode.INVALID_PIN) {
                            AppHelper.showAlert(
                                requireContext(),
                                R.string.warning_wrong_verify_code
                            )
                        } else {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                    } else if (error is SocketTimeoutException) {
                        AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                    } else if (error is UnknownHostException) {
                        AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                    } else if (error is ConnectException) {
                        AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                    } else {
                        AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                    }
                },
                { newUser ->
                    Logger.log("reset phone pwd success")
                    // Same success handling as the email path: closing the dialog calls
                    // onReloginDialogClosed.
                    AppHelper.showAlert(
                        activity!!,
                        R.string.fragment_reset_pwd_warning_password_reset_relogin
                    ) { dialog, which -> onReloginDialogClosed(dialog, which) }
                }
            )

        disposables.add(disposable)
    }

    /**
     * Called for any button of the success dialog, since which is not checked.
     */
    private fun onReloginDialogClosed(dialog: DialogInterface, which: Int) {
        resetPwdInterface.get()?.onReloginRequired()
    }

    /**
     * Callbacks the host activity provides: onBack for the back button, onReloginRequired after a
     * successful reset.
     */
    interface ResetPwdInterface {
        fun onBack()
        fun onReloginRequired()
    }
}
