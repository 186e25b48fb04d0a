/*
 * Runs the email sign-up screen: it validates the email, password, confirmation and terms
 * checkbox, then chains view-model requests to register, offer an activation email, or report an
 * existing account. The host activity is reached through a weak reference to the nested callback
 * interface, taken in onAttach, so the click handlers and the request callbacks depend on attach
 * having happened first. Every request subscription goes into one CompositeDisposable that
 * onDestroy disposes. The view model is scoped to the activity, so other fragments of the same
 * activity receive the same instance.
 */
package register

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException
import app.rx.schedulers.AndroidSchedulers
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import ai.taldabex.android.vacuum.R
import app.robot.BuildFlavor
import app.ui.AppHelper
import app.ui.binding.FragmentRegisterEmailBinding
import app.ui.widget.LoadingDialog
import app.error.ErrorCode
import alexa.ErrorMapper
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [EmailRegisterFragment.IEmailRegisterInterface] interface
 * to handle interaction events.
 */
class EmailRegisterFragment : Fragment() {
    /**
     * These view references are assigned only in onCreateView; reading one before the view is
     * inflated throws UninitializedPropertyAccessException.
     */
    private lateinit var editEmail: EditText
    private lateinit var editPassword: EditText
    private lateinit var editConfirmPassword: EditText
    private lateinit var eyeImagePassword: ImageView
    private lateinit var eyeImagePasswordConfirm: ImageView
    private lateinit var checkBox: CheckBox
    private lateinit var buttonSignUp: Button
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Track whether each password field currently shows plain text; both start hidden and flip on
     * every tap of the matching eye icon.
     */
    private var mShowPwd: Boolean = false
    private var mShowPwdCfm: Boolean = false
    private lateinit var viewModel: AccountViewModel
    /**
     * Collects the subscriptions made by attemptRegister so onDestroy can cancel them together; in
     * RxJava, anything added after the composite is disposed is disposed at once.
     */
    private val mDispose = CompositeDisposable()
    private var mSendRequestDispose : Disposable? = null

    /**
     * Held weakly so the fragment does not keep the activity alive; each use goes through get()
     * with a safe call, so a collected activity turns the callback into a no-op.
     */
    private lateinit var emailRegisterInterface: WeakReference<IEmailRegisterInterface>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host does not implement the interface, the cast's ClassCastException is
            // rethrown with a message naming the host activity.
            emailRegisterInterface = WeakReference<IEmailRegisterInterface>(this.activity as IEmailRegisterInterface)
        } catch (e: ClassCastException) {
            throw ClassCastException(this.activity.toString() + " must implement EmailRegisterInterface")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using the activity as the owner gives every fragment of that activity the same
        // AccountViewModel, kept across configuration changes.
        viewModel = ViewModelProvider(requireActivity()).get(AccountViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container, because the fragment framework adds the returned root
        // view itself.
        val binding: FragmentRegisterEmailBinding =
            FragmentRegisterEmailBinding.inflate(inflater, container, false)
        editEmail = binding.emailInput
        editPassword = binding.passwordInput
        editConfirmPassword = binding.passwordConfirmInput
        eyeImagePassword = binding.passwordEye
        eyeImagePasswordConfirm = binding.passwordConfirmEye
        checkBox = binding.registerCheckbox
        buttonSignUp = binding.registerButton
        // Both eye icons share one handler, which tells them apart by view id.
        eyeImagePassword.setOnClickListener { view -> togglePasswordVisibility(view) }
        eyeImagePasswordConfirm.setOnClickListener { view -> togglePasswordVisibility(view) }
        buttonSignUp.setOnClickListener { view -> attemptRegister(view as Button) }
        binding.loginLayout.setOnClickListener { navigateBack() }
        binding.userTerm.setOnClickListener { openUserTerms() }
        binding.privacyPolicy.setOnClickListener { openPrivacyPolicy() }
        // In the OEM, partner and retail flavors, the user-terms link and its joining text are
        // hidden, leaving the privacy policy link.
        if (BuildFlavor.instance.isOemFlavor || BuildFlavor.instance.isPartnerFlavor || BuildFlavor.instance.isRetailFlavor) {
            binding.userTerm.visibility = View.GONE
            binding.textAnd.visibility = View.GONE
        }
        // Tapping empty space on the root view hides the soft keyboard.
        binding.root.setOnClickListener { view -> AppHelper.hideKeyboard(requireActivity(), view) }
        return binding.root
    }

    override fun onDestroy() {
        // The guard means the composite is disposed only once, and mSendRequestDispose is disposed
        // only on that first pass.
        if (!mDispose.isDisposed) {
            mDispose.dispose()
            mSendRequestDispose?.dispose()
        }
        super.onDestroy()
    }

    /**
     * Validates the form, then starts the request chain: accountExists chooses between registering
     * directly and checking activation, and checkAccount may go on to send an activation email.
     */
    private fun attemptRegister(btn: Button) {
        // Returns silently when the fragment has no context, since every alert below needs one.
        context ?: return

        AppHelper.hideKeyboard(requireActivity(), btn)

        // Only the email is trimmed; passwords keep surrounding spaces, so " abc123" and "abc123"
        // count as different.
        val email = editEmail.text.toString().trim()
        val password = editPassword.text.toString()
        val password2 = editConfirmPassword.text.toString()


        // Checks run in a fixed order and only the first failure is reported: terms checkbox,
        // blank email, blank passwords, mismatch, email format, then length.
        if (!this.checkBox.isChecked) {
            AppHelper.showAlert(requireActivity(), R.string.fragment_register_warning_not_click_term_privacy)
            return
        }
        if (email.isBlank()) {
            AppHelper.showAlert(requireContext(), R.string.fragment_register_warning_invalid_email)
            return
        }

        // A password that is empty or only whitespace gets the length-limit message, not a message
        // of its own.
        if (password.isBlank() || password2.isBlank()) {
            AppHelper.showAlert(requireContext(), R.string.fragment_reset_pwd_warning_password_length_limit)
            return
        }
        if (password != password2) {
            // passwords not match
            AppHelper.showAlert(
                requireActivity(),
                R.string.fragment_reset_pwd_warning_password_not_match
            ) { _, _ -> }
            return
        }
        if (!AppHelper.isValidEmail(email)) {
            AppHelper.showAlert(requireContext(), R.string.fragment_register_warning_invalid_email)
            return
        }
        // Accepts 6 to 20 characters inclusive: a 5-character password is rejected, 6 and 20 pass,
        // 21 is rejected.
        if (TextUtils.isEmpty(password) || password.length < 6 || password.length > 20
        ) {
            AppHelper.showAlert(
                requireActivity(),
                R.string.fragment_reset_pwd_warning_password_length_limit
            )
            return
        }

        // A new loading dialog replaces the previous reference on each attempt; the response
        // handlers below dismiss it before showing their outcome.
        mLoadingDialog = LoadingDialog.Builder(requireContext()).setMessage(R.string.warning_loading).build()

        // Requests an activation email; success tells the host registration is done, and any error
        // shows the generic network alert. It runs only from the button of the "not activated"
        // alert.
        val sendEmail = {
            val disposable = viewModel.activateAccount(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mLoadingDialog?.dismiss()
                    emailRegisterInterface.get()?.onEmailRegistered(this@EmailRegisterFragment)
                }, {
                    timber.log.Timber.e("send email failed")
                    mLoadingDialog?.dismiss()
                    AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                })
            mDispose.add(disposable)
        }
        // This uses the `password` value that was validated above. It does not read the password
        // field again after accountExists returns.
        val emailRegister = {
            val inputPassword = password
            val disposable = viewModel.registerByEmail(email, inputPassword, email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { t ->
                        mLoadingDialog?.dismiss()
                        // The host is notified only when the user taps the prompt alert, not when
                        // the request completes.
                        AppHelper.showAlert(requireContext() , R.string.fragment_register_email_prompt_tip) { dialog, which ->
                            emailRegisterInterface.get()?.onEmailRegistered(this@EmailRegisterFragment)
                        }
                    },
                    { t: Throwable ->
                        mLoadingDialog?.dismiss()
                        // An HTTP error shows the mapped server message when it is non-empty,
                        // otherwise the generic server-error text; a ConnectException is reported
                        // as a timeout and any other failure as a network error.
                        if (t is HttpException) {
                            val err = ErrorMapper.instance.toDeviceError(t)
                            val errStr = if (err?.message?.isNotEmpty() == true) {
                                err.message
                            } else {
                                resources.getString(R.string.warning_server_error)
                            }
                            AlertDialog.Builder(requireContext())
                                .setMessage(errStr)
                                .setPositiveButton(android.R.string.ok) { _, _ -> }.show()
                        } else if (t is ConnectException){
                            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                        } else {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error) { _, _ -> }
                        }
                    }
                )
            mDispose.add(disposable)
        }
        // Runs only when the account already exists. A false result from checkAccount means not
        // yet activated and offers to send the activation email; true reports an existing account
        // and goes back through the host's onBack.
        val checkActivated = {
            val disposable = viewModel.checkAccount(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ exists ->
                    mLoadingDialog?.dismiss()
                    if (!exists) {
                        AppHelper.showAlert(
                            requireContext(),
                            R.string.activity_login_warning_email_not_activated
                        ) { dialog, which ->
                            sendEmail()
                        }
                    } else {
                        AppHelper.showAlert(
                            requireContext(),
                            R.string.warning_account_already_exist
                        ) { _, _ ->
                            emailRegisterInterface.get()?.onBack()
                        }
                    }
                }, { err ->
                    mLoadingDialog?.dismiss()
                    if (err is HttpException) {
                        val deviceError = ErrorMapper.instance.toDeviceError(err)
                        val error = deviceError?.error
                        // Two send-related error codes get their own message; otherwise a mapped
                        // status of 500 or more means a server error, so 503 shows the server
                        // alert while 404 or an unmapped error shows the network alert.
                        if (error == ErrorCode.FAILED_TO_SEND_SMS || error == ErrorCode.VERIFY_SEND_MOST) {
                            AppHelper.showAlert(requireContext(), R.string.warning_verify_code_request_failed)
                        } else {
                            if (deviceError != null && deviceError.code >= 500) {
                                AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                            }else {
                                AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                            }
                        }
                    } else {
                        // Non-HTTP failures: a ConnectException is shown as a timeout, anything
                        // else as a network error.
                        if (err is ConnectException) {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                        } else {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                    }
                })
            mDispose.add(disposable)
        }

        // First request of the chain, using the re-read and trimmed email field, which holds the
        // same text as email. True leads to checkActivated and false to emailRegister; the loading
        // dialog is left to those steps to dismiss.
        val disposable = viewModel.accountExists(editEmail.text.toString().trim()).observeOn(AndroidSchedulers.mainThread()).subscribe({ exists->
            if (exists) {
                //检查账号是否已激活
                checkActivated()
            } else {
                //账号不存在时直接注册
                emailRegister()
            }
        }, {
            mLoadingDialog?.dismiss()
            // At this step, a socket timeout and a ConnectException both show the timeout alert,
            // an unknown host shows a network error, and anything else shows an internal error.
            if (it is SocketTimeoutException) {
                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
            } else if (it is UnknownHostException) {
                AppHelper.showAlert(requireContext(), R.string.warning_network_error)
            } else if (it is ConnectException) {
                AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
            } else {
                AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
            }
        })
        mDispose.add(disposable)
    }

    private fun navigateBack() {
        // Every host call here goes through the weak reference, so nothing happens once the
        // activity has been collected.
        emailRegisterInterface.get()?.onBack()
    }

    private fun openPrivacyPolicy() {
        // The string key tells the host which term page to open; the user-terms link below passes
        // a different key.
        emailRegisterInterface.get()?.openTermPage("user_term_activity_type_privacy_policy")
    }

    private fun openUserTerms() {
        emailRegisterInterface.get()?.openTermPage("user_term_activity_type_user_term")
    }

    /**
     * Flips the flag for the tapped field, swaps the eye background and the text transformation,
     * then places the cursor after the last character.
     */
    private fun togglePasswordVisibility(view: View) {
        val context = this.context

        // Both icons are null when the fragment has no context, and assigning null as the
        // background clears it.
        val openedIcon = context?.let {
            ContextCompat.getDrawable(it, R.mipmap.activity_register_eye_opened) }
        val closedIcon = context?.let {
            ContextCompat.getDrawable(it, R.mipmap.activity_register_eye_closed) }

        // Any view id other than the two eye ids leaves both fields and flags unchanged.
        when (view.id) {
            R.id.email_password_eye -> {
                this.mShowPwd = !this.mShowPwd
                eyeImagePassword.background = if (this.mShowPwd) openedIcon else closedIcon
                if (this.mShowPwd) {
                    // HideReturnsTransformationMethod shows the typed characters, while
                    // PasswordTransformationMethod masks them.
                    editPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    editPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                editPassword.setSelection(editPassword.text.length)
            }
            R.id.email_password_eye_confirm -> {
                this.mShowPwdCfm = !this.mShowPwdCfm
                eyeImagePasswordConfirm.background = if (this.mShowPwdCfm) openedIcon else closedIcon
                if (this.mShowPwdCfm) {
                    editConfirmPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    editConfirmPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                editConfirmPassword.setSelection(editConfirmPassword.text.length)
            }
            else -> {}
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface IEmailRegisterInterface {
        /**
         * Called with this fragment after registration, or the sending of an activation email,
         * succeeds.
         */
        fun onEmailRegistered(fragment: Fragment)
        /**
         * Receives one of the two term-page keys used by the link handlers.
         */
        fun openTermPage(userTermType: String)
        /**
         * Used by the back link and by the "account already exists" alert.
         */
        fun onBack()
    }
}
