/*
 * Displays a device-sharing invitation whose device name, owner, date and device id come from
 * intent extras. The accept button sends the device id and user id to
 * InvitePresenter.queryInvitation and closes the screen on success. The title bar's right text
 * triggers a rejection, and its back action closes the screen. Accept and reject pick the user id
 * the same way, and both stop early on a missing user or device id. onDestroy clears this
 * activity's subscriptions and the presenter's.
 */
package ai.taldabex.android.app.views.home.message.invitationcontent

import app.activity.ActivityStack
import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.ui.binding.InvitationContentBinding
import app.error.ErrorCode
import invite.InvitePresenter
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import logging.Logger
import app.error.ApiException
import app.context.UserRepository
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

/**
 * Activity for viewing and accepting device invitation details
 */
class InvitationContentActivity : BaseActivity(), TitleBarListener {
    private lateinit var viewModel: InvitePresenter
    private val compositeDisposable = CompositeDisposable()

    private lateinit var toolbar: CenterToolbar
    private lateinit var deviceName: TextView
    private lateinit var ownerName: TextView
    private lateinit var invitedDate: TextView
    private lateinit var acceptInvitation: Button
    /**
     * Null when the DEVICE_ID extra is absent; accept and reject then return without doing
     * anything after the user id check.
     */
    private var deviceId: String? = null

    /**
     * Stateless holder for the error callback of the accept request.
     */
    private object AcceptErrorHandler {
        /**
         * Handles error when accepting an invitation
         *
         * @param error The error that occurred
         */
        fun handleAcceptError(error: Throwable) {
            Logger.info("accept invitation failed")

            // Session errors from an API failure show the login-expired warning
            if (error is ApiException) {
                // toDeviceError can yield null, and the ?. chain then makes every comparison
                // false.
                val ae = ErrorMapper.instance.toDeviceError(error)
                if (ae?.error === ErrorCode.INVALID_USER_ID
                    || ae?.error === ErrorCode.INVALID_REFRESH_TOKEN
                    || ae?.error === ErrorCode.NO_LOGIN_INFO
                ) {
                    // The warning goes to whichever activity ActivityStack reports as current;
                    // other errors are only logged.
                    val activity = ActivityStack.instance.getCurrentActivityRef()?.get()
                    activity?.showLoginExpiredWarning()
                }
            }
        }
    }

    private fun acceptInvitation() {
        // Uses the primary user id unless the primary repository lacks a valid access token and is
        // migrated. For example, token invalid and migrated gives the secondary id, while token
        // invalid and not migrated still gives the primary id.
        val userId = if (!UserRepository.primaryRepository.hasValidAccessToken && UserRepository.primaryRepository.isMigrated) {
            UserRepository.secondaryRepository.userId
        } else {
            UserRepository.primaryRepository.userId
        }

        // The dialog's OK handler is empty, so it only dismisses.
        if (userId == null) {
            val builder = AlertDialog.Builder(this)
                .setMessage(R.string.warning_internal_error)
                .setPositiveButton(android.R.string.ok) { dialogInterface, i -> }
            builder.show()
            return
        }

        // Checked after the user id, so a null user id shows the dialog even when the device id is
        // also missing.
        val currentDeviceId = deviceId ?: return

        compositeDisposable.add(
            viewModel.queryInvitation(currentDeviceId, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        Logger.info("accept invitation success")
                        // Closes only on success; on error the screen stays open.
                        finish()
                    },
                    { error -> AcceptErrorHandler.handleAcceptError(error) }
                )
        )
    }

    /**
     * Rejects an invitation
     */
    private fun rejectInvitation() {
        val userId = if (!UserRepository.primaryRepository.hasValidAccessToken && UserRepository.primaryRepository.isMigrated) {
            UserRepository.secondaryRepository.userId
        } else {
            UserRepository.primaryRepository.userId
        }

        if (userId == null) {
            val builder = AlertDialog.Builder(this)
                .setMessage(R.string.warning_internal_error)
                .setPositiveButton(android.R.string.ok) { dialogInterface, i -> }
            builder.show()
            return
        }
        val currentDeviceId = deviceId ?: return
        // The result is not observed here; the presenter's own disposables are cleared in
        // onDestroy.
        viewModel.rejectInvitation(currentDeviceId, userId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = InvitationContentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbar = binding.toolbar
        // Routes title bar taps to onTitleBarAction.
        toolbar.setDelegate(this)

        // Initialize ViewModel
        viewModel = ViewModelProvider(this)[InvitePresenter::class.java]
        deviceName = binding.deviceNameText
        ownerName = binding.ownerNameText
        invitedDate = binding.dateText
        acceptInvitation = binding.acceptButton

        // Set up accept button click handler
        acceptInvitation.setOnClickListener { acceptInvitation() }

        // Get invitation data from intent
        deviceName.text = intent.getStringExtra("DEVICE_NAME") ?: ""
        ownerName.text = intent.getStringExtra("OWNER") ?: ""
        invitedDate.text = intent.getStringExtra("DATE") ?: ""
        deviceId = intent.getStringExtra("DEVICE_ID")
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        // Disposes the presenter's subscriptions, including any reject request started from this
        // screen.
        viewModel.clearDisposables()
        super.onDestroy()
    }

    /**
     * Handle action when user clicks on title bar element
     *
     * @param element The title bar action element that was clicked
     */
    override fun onTitleBarAction(element: TitleBarAction) {
        // Each action is tested separately; an element has one value, so at most one branch runs.
        if (element === TitleBarAction.BACK) {
            finish()
        }

        if (element === TitleBarAction.RIGHT_TEXT) {
            rejectInvitation()
        }
    }

    companion object
}
