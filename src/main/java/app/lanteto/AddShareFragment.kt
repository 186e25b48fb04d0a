/*
 * Provides a two-step screen for sharing the activity's current device with another account. The
 * user types an account, and onSearchClick normalises and validates it before fetchUserInfo looks
 * it up. On success the search layout is swapped for a result layout with an avatar and a name,
 * and shareButton starts shareDeviceToUser. When that succeeds, sendShareInvitation runs, and its
 * success alert hands control back to the host through IAddShareInteraction.onShareFinished. Each
 * request is observed on the main thread and held in a CompositeDisposable that is cleared when
 * the view is destroyed, and every failure is mapped to a specific alert string.
 */
package app.lanteto

import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.context.UserRepository
import app.device3.DeviceRegistry
import app.error.ApiException
import app.error.ErrorCode
import logging.Logger
import app.ui.AppHelper
import app.ui.binding.FragmentAddShareBinding
import app.ui.widget.LoadingDialog
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.robohome.views.settings.share_device.CustomEditText
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class AddShareFragment: Fragment() {

    //region variables

    private lateinit var interaction: IAddShareInteraction
    /**
     * Obtained from the host activity's ViewModelProvider, so device and user data come from
     * whatever the activity stored there, not from this fragment's arguments.
     */
    private lateinit var viewModel: TrialDeviceViewModel

    private var accountInput: CustomEditText? = null
    private var searchButton: Button? = null

    private var qrImage: ImageView? = null
    private var shareHintText: TextView? = null

    /**
     * Shown first; onUserInfo hides it and shows resultLayout once a different user is found.
     */
    private var searchLayout: ConstraintLayout? = null

    private var resultLayout: ConstraintLayout? = null
    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var shareButton: Button? = null

    /**
     * Loading dialog
     */
    private var loadingDialog: LoadingDialog? = null


    /**
     * Collects every subscription made here so that onDestroyView can cancel any request still
     * pending.
     */
    private val disposables = CompositeDisposable()

    //endregion

    //region lifecycle
    interface IAddShareInteraction {
        // Called only after the invitation alert, or the "already a user" alert, is confirmed.
        fun onShareFinished()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // The host activity must implement IAddShareInteraction, or attaching fails with a
            // RuntimeException.
            interaction = requireActivity() as IAddShareInteraction
        } catch (ex: ClassCastException) {
            throw RuntimeException("type conversion failed")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before onCreateView, which reads the device from the view model to build
        // the image and the hint.
        viewModel = ViewModelProvider(requireActivity())[TrialDeviceViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentAddShareBinding.inflate(inflater, container, false)

        accountInput = binding.accountEdit
        searchButton = binding.okButton

        qrImage = binding.deviceImage
        shareHintText = binding.titleText

        searchLayout = binding.contentLayout

        resultLayout = binding.sureLayout
        avatarView = binding.userImage
        nameView = binding.accountText
        shareButton = binding.sureButton

        // Each newly created view starts on the search step, whatever step was showing before.
        searchLayout?.visibility = View.VISIBLE
        resultLayout?.visibility = View.GONE

        //generate device image
        val device = viewModel.getDevice()
        val manufacturerId = device?.manufacturerId
        val modelId = device?.modelId
        // The device image is set only when both ids are present; otherwise the layout's own image
        // stays.
        if (manufacturerId != null && modelId != null) {
            qrImage?.setImageBitmap(DeviceRegistry.instance.getDeviceBitmap(manufacturerId, modelId, null))
        }

        //generate hint message
        shareHintText?.let { view ->
            val format = resources.getString(R.string.fragment_device_share_text_share_with_friends)
            // The device name fills the placeholder in the localised "share with friends" string.
            val hint = String.format(format, viewModel.getDevice()?.deviceName)
            view.text = hint
        }



        //set button callback
        searchButton?.setOnClickListener { view ->
            onSearchClick(view)
        }

        shareButton?.setOnClickListener { view ->
            onShareClick(view)
        }

        return binding.root
    }

    override fun onDestroyView() {
        //rx
        if (!disposables.isDisposed) {
            // clear() cancels the pending requests but leaves the container usable, so a recreated
            // view can add new subscriptions.
            disposables.clear()
        }

        super.onDestroyView()
    }
    //endregion

    //region public methods

    fun clearInput() {
        // Empties the account field while leaving both layouts as they are.
        accountInput?.text?.clear()
    }


    //endregion

    //region UI events

    /**
     * Search button click
     */
    private fun onSearchClick(view: View) {
        // Any dialog from an earlier click is dismissed and dropped before a new one is built.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }

        var account = accountInput?.text?.trim().toString().replace(" ", "")
        if (!account.contains("@")) {
            account = account.replace("-", "")
        }

        // An invalid account only shows an alert, and an empty one that passes validation makes no
        // request.
        if (AppHelper.isValidAccount(account)) {
            if (account.isNotEmpty()) {
                loadingDialog = LoadingDialog.Builder(requireContext()).build()
                fetchUserInfo(account)
            }
        } else {
            AppHelper.showAlert(requireActivity(), R.string.warning_invalid_account
            ) { _, _ ->
            }
        }
    }

    /**
     * share button click
     */
    private fun onShareClick(view: View) {

        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }

        // A fresh dialog is built on every click; the result and error callbacks dismiss it.
        loadingDialog = LoadingDialog.Builder(requireContext()).build()

        shareDeviceToUser()
    }

    //endregion

    //region remote access
    private fun fetchUserInfo(account: String) {
        // Results arrive on the main thread, so both callbacks may touch views and show alerts
        // directly.
        val disposable = viewModel.fetchUserByAccount(account)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onUserInfo, this::onUserInfoError)

        disposables.add(disposable)
    }

    private fun onUserInfo(user: UserMoshi?) {
        Logger.info("get user info success")
        loadingDialog?.dismiss()

        //get current user account
        val defaultContext = viewModel.getDeviceRef()?.get()
        // The account to compare against comes from the primary repository when the device context
        // reports the Frankfurt region, and from the secondary one otherwise.
        val userRepo = if (defaultContext != null && defaultContext.isFrankfurtRegion()) {
            UserRepository.primaryRepository
        } else {
            UserRepository.secondaryRepository
        }

        // String?.equals is true only when both ids match, including when both are null, and in
        // that case the self-share warning is shown.
        if (user?.userId.equals(userRepo.userId)) {
            AppHelper.showAlert(requireContext(), R.string.fragment_device_share_warning_not_share_to_self, null)
        } else {
            //switch layout
            searchLayout?.visibility = View.GONE
            resultLayout?.visibility = View.VISIBLE

            //set icon
            val icon = viewModel.loadUserIcon()
            // Falls back to the bundled default avatar when the view model has no icon, then draws
            // it as a circle.
            val orgIcon = icon ?: BitmapFactory.decodeResource(resources, R.mipmap.default_user_avatar)

            val dia = RoundedBitmapDrawableFactory.create(resources, orgIcon)
            dia.isCircular = true
            avatarView?.setImageDrawable(dia)

            //set name
            nameView?.text = viewModel.getUser()?.nickname
        }
    }

    private fun onUserInfoError(ex: Throwable) {
        Logger.error(ex, "get user info failed")
        loadingDialog?.dismiss()

        // API errors are split by mapped code: NOT_FOUND means the account does not exist, a code
        // of 500 or more is a server error, and anything else counts as a network error.
        if (ex is ApiException) {
            val deviceEx = ErrorMapper.toDeviceError(ex)
            if (deviceEx?.error == ErrorCode.NOT_FOUND) {
                AppHelper.showAlert(requireContext(), R.string.warning_account_not_exist, null)
            } else if (deviceEx != null && deviceEx.code >= 500) {
                //server error
                AppHelper.showAlert(requireContext(), R.string.warning_server_error, null)
            } else {
                //network error
                AppHelper.showAlert(requireContext(), R.string.warning_network_error, null)
            }
        } else if (ex is SocketTimeoutException) {
            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout, null)
        } else if (ex is UnknownHostException) {
            AppHelper.showAlert(requireContext(), R.string.warning_network_error, null)
        } else if (ex is ConnectException) {
            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout, null)
        } else {
            AppHelper.showAlert(requireContext(), R.string.warning_internal_error, null)
        }
    }

    private fun shareDeviceToUser() {
        val deviceId = viewModel.getDevice()?.deviceId
        val userId = viewModel.getUser()?.userId
        // Both ids are unwrapped with !!, so this throws if the view model holds no device id or
        // no user id.
        val disposable = viewModel.deleteDeviceUser(deviceId!!, userId!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onShareResult, this::onShareError)

        disposables.add(disposable)
    }

    private fun onShareResult(result: Any?) {
        Logger.info("share device to user success")
        loadingDialog?.dismiss()

        // The invitation step runs only after this request succeeds.
        sendShareInvitation()
    }

    private fun onShareError(ex: Throwable) {
        Logger.error(ex, "share device to user failed")
        loadingDialog?.dismiss()

        if (ex is ApiException) {
            val deviceEx = ErrorMapper.toDeviceError(ex)
            // For INVALID_INVITEE, confirming the alert ends the flow as if it had finished; every
            // other error leaves the user on the result step.
            if (deviceEx?.error == ErrorCode.INVALID_INVITEE) {
                AppHelper.showAlert(requireContext(), R.string.fragment_share_device_warning_already_a_user) { _, _ ->
                    interaction.onShareFinished()
                }
            } else if (deviceEx != null && deviceEx.code >= 500) {
                AppHelper.showAlert(requireContext(), R.string.warning_server_error, null)
            } else {
                AppHelper.showAlert(requireContext(), R.string.warning_network_error, null)
            }
        } else if (ex is SocketTimeoutException) {
            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout, null)
        } else if (ex is ConnectException) {
            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout, null)
        } else {
            AppHelper.showAlert(requireContext(), R.string.warning_internal_error, null)
        }
    }

    private fun sendShareInvitation() {
        val deviceId = viewModel.getDevice()?.deviceId
        // The emitted count reaches onInvitationResult, which shows the same alert whatever the
        // number is.
        val disposable = viewModel.observeShareNum(deviceId!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInvitationResult, this::onInvitationError)

        disposables.add(disposable)
    }

    private fun onInvitationResult(shareNum: Int) {
        // Confirming the alert is what signals the host through onShareFinished.
        AppHelper.showAlert(requireContext(), R.string.fragment_device_share_text_invitation_sent
        ) { _, _ ->
            interaction.onShareFinished()
        }
    }

    private fun onInvitationError(ex: Throwable) {
        Logger.warn("get share number failed" + ex.message)

        // UnknownHostException is checked first and gets the no-connection message. API errors are
        // grouped into server faults, login or token problems, and everything else.
        if (ex is UnknownHostException) {
            AppHelper.showAlert(requireContext(), R.string.warning_no_internet_connection, null)
        } else if (ex is ApiException) {
            val deviceEx = ErrorMapper.toDeviceError(ex)
            if (deviceEx?.error == ErrorCode.SERVER_INTERNAL_ERROR || deviceEx?.error == ErrorCode.SERVER_NOT_IMPLEMENTED || deviceEx?.error == ErrorCode.SERVER_BAD_GETAWAY) {
                AppHelper.showAlert(requireContext(), R.string.warning_server_error, null)
            } else if (deviceEx?.error == ErrorCode.INVALID_REFRESH_TOKEN || deviceEx?.error == ErrorCode.INVALID_USER_ID
                    || deviceEx?.error == ErrorCode.NO_LOGIN_INFO) {
                AppHelper.showAlert(requireContext(), R.string.warning_failed_to_connect_the_server, null)
            } else {
                AppHelper.showAlert(requireContext(), R.string.warning_network_error, null)
            }
        } else if (ex is SocketTimeoutException) {
            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout, null)
        } else if (ex is ConnectException) {
            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout, null)
        } else {
            AppHelper.showAlert(requireContext(), R.string.warning_internal_error, null)
        }
    }

    //endregion

}
