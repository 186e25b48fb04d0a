/*
 * Runs a sign-in screen. It checks the typed username and password locally, asks the shared
 * AccountManager whether the username exists, then logs in, and turns each kind of failure into an
 * alert. Results go back to the hosting activity through ILoginInterface, which is held weakly.
 * All Rx subscriptions are collected in one CompositeDisposable that is cleared in onDestroyView.
 * Outside the Google flavor, first-run consent chains a user-terms dialog into a privacy dialog;
 * declining either one ends the process. onAttach and onCreate must set the callback and view
 * model before any click handler runs.
 */
package app.account

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.LoginFragmentBinding
import app.robot.BuildFlavor
import app.robot.WeChatRegistrar
import app.ui.AppHelper
import app.ui.widget.LoadingDialog
import app.ui.widget.ScrollingMessageDialogBuilder
import app.context.UserRepository
import app.error.ErrorCode
import retrofit2.HttpException
import alexa.ErrorMapper
import alexa.GuideSettings
import com.dorrinia.android.robohome.BaseApplication
import com.dorrinia.android.robohome.views.login.ThirdPartyLoginWidget
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlin.system.exitProcess

class LoginFragment : Fragment(), View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Set in onAttach; every use goes through get()?, so if the reference is cleared the event is
     * dropped silently.
     */
    private lateinit var loginInterface: WeakReference<ILoginInterface>
    /**
     * Obtained from ViewModelProvider with the activity as owner, so other fragments of the same
     * activity share this instance.
     */
    private lateinit var viewModel: AccountManager
    /**
     * Holds every network subscription so they can all be cleared together in onDestroyView.
     */
    private val disposables = CompositeDisposable()

    // binding
    private lateinit var editUsername: EditText
    private lateinit var editPassword: EditText
    private lateinit var buttonLogin: Button
    private lateinit var buttonResetPassword: Button
    private lateinit var buttonRegister: Button
    private lateinit var imagePasswordEye: ImageView
    private lateinit var thirdPartyLoginWidget: ThirdPartyLoginWidget
    /**
     * A new dialog is built on each login attempt; success and every error path dismiss it.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Toggled by the eye icon in onClick, where it picks both the password input type and the icon
     * image.
     */
    private var passwordVisible = false

    /**
     * Callbacks the host activity must implement; onAttach throws if it does not.
     */
    interface ILoginInterface {
        fun onLoginSucceeded()
        fun onRegisterRequested()
        fun onResetPasswordRequested()
        fun onAccountNotActivated(fragment: Fragment)
        fun onNetworkUnavailable()
    }

    /**
     * Dismisses the loading dialog, then reports success to the host; either step is skipped if
     * its reference has been cleared.
     */
    private fun onLoginSuccess(refThis: WeakReference<LoginFragment>) {
        refThis.get()?.loadingDialog?.dismiss()
        refThis.get()?.loginInterface?.get()?.onLoginSucceeded()
    }

    /**
     * Second stage of attemptLogin, reached only after the username is confirmed to exist;
     * observeOn moves both callbacks to the main thread so they can touch dialogs.
     */
    private fun login(userName: String, password: String) {
        val refThis = WeakReference(this)
        disposables.add(
            viewModel.login(userName, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onLoginSuccess(refThis)
                }, { error ->
                    refThis.get()?.loadingDialog?.dismiss()
                    // HTTP failures are decoded by ErrorMapper, and other failures are classified
                    // by exception type; ConnectException and SocketTimeoutException both show the
                    // timeout message.
                    when (error) {
                        is HttpException -> {
                            val apiError = ErrorMapper.toDeviceError(error)
                            // If the mapper returns null, this falls to else, and because apiError
                            // is null it shows the network error.
                            when (apiError?.error) {
                                ErrorCode.ACCOUNT_NOT_EXISTS -> {
                                    AppHelper.showAlert(requireContext(), R.string.warning_account_not_exist)
                                }
                                ErrorCode.ACCOUNT_DISABLED -> {
                                    // A disabled phone account only gets a plain alert; any other
                                    // username is treated as an email that may not be activated
                                    // yet.
                                    if (AppHelper.isValidPhone(userName)) {
                                        AppHelper.showAlert(requireContext(), R.string.warning_account_disabled)
                                    } else {
                                        // An email account may just not be activated yet: prompt and resend the activation email.
                                        AppHelper.showAlert(
                                            requireContext(),
                                            R.string.activity_login_warning_email_not_activated,
                                            this::onEmailNotActivatedConfirmed
                                        )
                                        // The resend starts at once, alongside the alert, and does
                                        // not wait for the user; confirming the alert hands this
                                        // fragment to the host through onAccountNotActivated.
                                        sendVerificationCode(userName)
                                    }
                                }
                                // All four codes are shown to the user as a wrong account or
                                // password.
                                ErrorCode.BAD_REQUEST, ErrorCode.UNAUTHORIZED, ErrorCode.INVALID_REFRESH_TOKEN, ErrorCode.INVALID_PASSWORD -> {
                                    AppHelper.showAlert(
                                        requireContext(),
                                        R.string.activity_login_warning_invalid_account_password
                                    )
                                }
                                else -> {
                                    // For example, code 503 with an unmapped error shows the
                                    // server error, while 404 with an unmapped error shows the
                                    // network error.
                                    if (apiError != null && apiError.code >= 500) {
                                        AppHelper.showAlert(
                                            requireContext(),
                                            R.string.warning_server_error
                                        )
                                    } else {
                                        AppHelper.showAlert(
                                            requireContext(),
                                            R.string.warning_network_error
                                        )
                                    }
                                }
                            }
                        }
                        is SocketTimeoutException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                        }
                        is SocketException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                        is SSLException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                        is ProtocolException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                        is UnknownHostException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                        is ConnectException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                        }
                        else -> {
                            // Any exception type not listed above shows the internal error
                            // message.
                            AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                        }
                    }
                })
        )
    }

    /**
     * Both parameters are unused; the signature only has to match a dialog click listener so it
     * can be passed as a method reference.
     */
    private fun onEmailNotActivatedConfirmed(dialog: DialogInterface, index: Int) {
        loginInterface.get()?.onAccountNotActivated(this)
    }

    /**
     * Runs from the login button: local checks come first, so no request is sent for blank or
     * malformed input.
     */
    private fun attemptLogin() {
        AppHelper.hideKeyboard(requireContext(), buttonLogin)
        val userName = editUsername.text.toString()
        val password = editPassword.text.toString()
        // isBlank also rejects whitespace-only input such as "  ".
        if (userName.isBlank() || password.isBlank()) {
            AppHelper.showAlert(
                requireContext(),
                R.string.activity_login_warning_fill_in_account_password
            )
            return
        }
        // The username passes if either the email check or the phone check accepts it.
        if (!AppHelper.isValidEmail(userName) && !AppHelper.isValidPhone(userName)) {
            AppHelper.showAlert(requireContext(), R.string.warning_invalid_account)
            return
        }
        // If a dialog from an earlier attempt is still showing, it is dismissed and dropped before
        // a new one is built.
        loadingDialog?.apply {
            if (this.isShowing) {
                this.dismiss()
                loadingDialog = null
            }
        }
        loadingDialog = LoadingDialog.Builder(requireContext()).build()
        val refThis: WeakReference<LoginFragment> = WeakReference(this)
        // The existence check decides the path: true goes on to login, and false shows the
        // account-not-exist alert.
        disposables.add(
            viewModel.checkUsernameExists(userName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it) {
                        // The loading dialog stays up through login, whose callbacks dismiss it.
                        refThis.get()?.login(userName, password)
                    } else {
                        loadingDialog?.dismiss()
                        AppHelper.showAlert(requireContext(), R.string.warning_account_not_exist)
                    }
                }, { err ->
                    loadingDialog?.dismiss()
                    when (err) {
                        is HttpException -> {
                            val apiError = ErrorMapper.toDeviceError(err)
                            // Unlike in login, NOT_FOUND here also counts as a missing account.
                            if (apiError?.error == ErrorCode.NOT_FOUND || apiError?.error == ErrorCode.ACCOUNT_NOT_EXISTS) {
                                AppHelper.showAlert(
                                    requireContext(),
                                    R.string.warning_account_not_exist
                                )
                            } else {
                                if (apiError != null && apiError.code >= 500) {
                                    AppHelper.showAlert(
                                        requireContext(),
                                        R.string.warning_server_error
                                    )
                                } else {
                                    AppHelper.showAlert(
                                        requireContext(),
                                        R.string.warning_network_error
                                    )
                                }
                            }
                        }
                        is SocketTimeoutException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                        }
                        is UnknownHostException -> {
                            // Only this check routes an unknown host to the host's
                            // onNetworkUnavailable; login shows a network-error alert for the same
                            // exception.
                            loginInterface.get()?.onNetworkUnavailable()
                        }
                        is SocketException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                        is SSLException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                        is ProtocolException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                        is ConnectException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                        }
                        else -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                        }
                    }
                })
        )
    }

    private fun onRegisterClicked() {
        AppHelper.hideKeyboard(requireContext(), buttonRegister)
        loginInterface.get()?.onRegisterRequested()
    }

    private fun onResetPasswordClicked() {
        AppHelper.hideKeyboard(requireContext(), buttonResetPassword)
        loginInterface.get()?.onResetPasswordRequested()
    }

    /**
     * Calls setEmailAddress with the username; on success it only dismisses the loading dialog,
     * and its error mapping is coarser than login's: any HTTP failure shows the network error.
     */
    private fun sendVerificationCode(userName: String) {
        val refThis = WeakReference(this)
        disposables.add(
            viewModel.setEmailAddress(userName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissLoadingDialog(refThis)
                }, { err ->
                    refThis.get()?.loadingDialog?.dismiss()
                    when (err) {
                        is HttpException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_error)
                        }
                        is SocketTimeoutException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                        }
                        is ConnectException -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                        }
                        else -> {
                            AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                        }
                    }
                })
        )
    }

    /**
     * Dismisses through the weak reference, so nothing happens if the fragment is gone.
     */
    private fun dismissLoadingDialog(refThis: WeakReference<LoginFragment>) {
        refThis.get()?.loadingDialog?.dismiss()
    }

    /**
     * Second consent dialog, reached only when the user agrees in showUserTerms.
     */
    private fun showPrivacyPolicy() {
        ScrollingMessageDialogBuilder(requireContext())
            .setHtmlMessage(R.string.privacy_policy)
            .setPositiveButton(R.string.fragment_invitation_messages_button_agree, this::onPrivacyAgreed)
            .setNegativeButton(R.string.fragment_invitation_messages_button_decline, this::exitOnPrivacyDeclined)
            .show()
    }

    /**
     * Records that the terms and privacy were shown, registers WeChat with the application
     * context, then offers the third-party login widget; on the consent path this is where the
     * widget is offered instead of in onCreateView.
     */
    private fun onPrivacyAgreed(dialog: DialogInterface, index: Int) {
        GuideSettings.getInstance().markTermAndPrivacyShown()
        WeChatRegistrar.init(BaseApplication.globalContext)
        WeChatRegistrar.registerWeChat(BaseApplication.globalContext)
        thirdPartyLoginWidget.showIfAvailable()
    }

    /**
     * Declining ends the whole process with exit status 0.
     */
    private fun exitOnPrivacyDeclined(dialog: DialogInterface, index: Int) {
        exitProcess(0)
    }

    /**
     * First dialog of the consent chain; agreeing opens the privacy policy dialog.
     */
    private fun showUserTerms() {
        ScrollingMessageDialogBuilder(requireContext())
            .setHtmlMessage(R.string.user_term)
            .setPositiveButton(R.string.fragment_invitation_messages_button_agree, this::onUserTermsAgreed)
            .setNegativeButton(R.string.fragment_invitation_messages_button_decline, this::exitOnUserTermsDeclined)
            .show()
    }

    private fun onUserTermsAgreed(dialog: DialogInterface, index: Int) {
        showPrivacyPolicy()
    }

    private fun exitOnUserTermsDeclined(dialog: DialogInterface, index: Int) {
        exitProcess(0)
    }

    /**
     * Casts the host activity to ILoginInterface; a failed cast is rethrown as a
     * ClassCastException that names the activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            loginInterface = WeakReference(activity as ILoginInterface)
        } catch (e: ClassCastException) {
            throw (ClassCastException(activity.toString() + " must implement EmailRegisterInterface"))
        }
    }

    /**
     * onCreate runs before onCreateView, so viewModel is set before any listener that could start
     * a request is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity())[AccountManager::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val binding = LoginFragmentBinding.inflate(inflater, container, false)
        // All lateinit view fields are assigned here, before the listeners below can fire and
        // reach them.
        editUsername = binding.usernameInput
        editPassword = binding.passwordInput
        buttonLogin = binding.loginButton
        buttonResetPassword = binding.resetPasswordButton
        buttonRegister = binding.registerButton
        imagePasswordEye = binding.passwordEyeIcon
        thirdPartyLoginWidget = binding.thirdPartyLogin

        editUsername.onFocusChangeListener = this
        editPassword.onFocusChangeListener = this
        buttonLogin.setOnClickListener(this)
        buttonResetPassword.setOnClickListener(this)
        buttonRegister.setOnClickListener(this)
        imagePasswordEye.setOnClickListener(this)

        // Prefills the username with the stored account when one exists.
        val acc: String? = UserRepository.getInstance().account
        if (acc != null) {
            editUsername.setText(acc)
        }

        val flavor = BuildFlavor.getInstance()
        // Google-flavor builds never show the consent dialogs.
        if (!flavor.isGoogle && GuideSettings.getInstance().shouldShowTermAndPrivacy()) {
            showUserTerms()
        } else {
            thirdPartyLoginWidget.showIfAvailable()
        }
        // Hides the widget for common-model builds and for own-brand Google builds, overriding the
        // showIfAvailable call just above.
        if (flavor.isCommonModel || (flavor.isOwnBrand && flavor.isGoogle)) {
            thirdPartyLoginWidget.visibility = View.GONE
        }
        return binding.root
    }

    /**
     * Dispatches by view id; a null view is ignored.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.button_login -> attemptLogin()
            R.id.button_register -> onRegisterClicked()
            R.id.button_reset_password -> onResetPasswordClicked()
            R.id.image_password_eye -> {
                passwordVisible = !passwordVisible
                // For example, when passwordVisible becomes true, the field switches to
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and the opened-eye icon is shown.
                editPassword.inputType =
                    if (passwordVisible) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                imagePasswordEye.setImageResource(if (passwordVisible) R.mipmap.activity_register_eye_opened else R.mipmap.activity_register_eye_closed)
                // Moves the cursor back to the end of the text after the input type change.
                editPassword.setSelection(editPassword.text.length)
            }
        }
    }

    /**
     * Hides the keyboard only once neither field has focus, so moving focus from username to
     * password keeps the keyboard open.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v == null) {
            return
        }
        if (v.id == R.id.edit_username || v.id == R.id.edit_password) {
            if (!editUsername.isFocused && !editPassword.isFocused) {
                AppHelper.hideKeyboard(requireContext(), v)
            }
        }
    }

    /**
     * Clearing before the view is destroyed stops pending callbacks from touching dialogs; clear()
     * leaves the composite usable if the view is created again.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
