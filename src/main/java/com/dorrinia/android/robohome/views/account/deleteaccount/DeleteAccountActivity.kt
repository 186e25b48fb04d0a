/*
 * Lets the signed-in user delete their account after confirming in a dialog, then sends them to
 * the login screen. Pressing the delete button opens a dialog with a text field. Pressing OK
 * checks the typed text against an access token taken from the primary or secondary repository. If
 * they match, requestAccountDeletion calls fetchUser with the primary user id, retries it through
 * RetryWithDelay, and delivers the result on the main thread. The success consumer clears both
 * repositories, resets MessageManager, opens LoginActivity and closes the account-related screens.
 * The error consumer turns the exception type into a message. onDestroy disposes the pending
 * subscription and resets the view model.
 */
package com.dorrinia.android.robohome.views.account.deleteaccount

import ai.taldabex.android.app.views.home.HomeActivity
import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.activity.ActivityStack
import app.activity.BaseActivity
import com.dorrinia.android.robohome.views.account.AccountActivity
import com.dorrinia.android.robohome.views.center.DeviceCenterActivity
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.login.LoginActivity
import retrofit2.HttpException
import app.ui.binding.DeleteAccountBinding
import app.error.ErrorCode
import timber.log.Timber
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.devicemessage.MessageManager
import alexa.ErrorMapper
import io.reactivex.functions.Consumer
import app.context.UserRepository
import app.ui.AppHelper
import app.user.UserRepository as DeleteAccountViewModel
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import okhttp3.ResponseBody
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class DeleteAccountActivity : BaseActivity(), TitleBarListener, View.OnClickListener {

  /**
   * Set in onCreate through a ViewModelProvider scoped to this activity, and reset in onDestroy,
   * so onCreate must have reached that line first.
   */
  private lateinit var deleteAccountViewModel: DeleteAccountViewModel

  private lateinit var toolBar: CenterToolbar
  private lateinit var deleteAccount: Button

  /**
   * Holds the deletion subscription so it can be disposed when the activity is destroyed and
   * neither consumer runs on a dead screen.
   */
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val binding = DeleteAccountBinding.inflate(layoutInflater)
    setContentView(binding.root)

    toolBar = binding.toolbarDeleteAccount
    deleteAccount = binding.btnDeleteAccount

    // The activity is the click listener itself, so onClick checks the view id before acting.
    deleteAccount.setOnClickListener(this)

    toolBar.setDelegate(this)

    deleteAccountViewModel = ViewModelProvider(this)[DeleteAccountViewModel::class.java]
  }

  override fun onDestroy() {
    // Disposing before the view model reset stops any in-flight request from calling back during
    // teardown.
    if (!disposables.isDisposed) {
      disposables.dispose()
    }
    deleteAccountViewModel.reset()
    super.onDestroy()
  }

  override fun onClick(v: View?) {
    v?.let {
      if (it.id == R.id.btn_delete_account) {
        // The inflated layout gets no parent because the AlertDialog attaches it through setView.
        val dialogView = layoutInflater.inflate(R.layout.dialog_change_name, null)
        val accountInput = dialogView.findViewById<EditText>(R.id.input_name)
        accountInput.requestFocus()

        val activity = this
        val dialog = AlertDialog.Builder(activity)
          .setCancelable(false)
          .setTitle(R.string.activity_delete_account_input_account_tip)
          .setView(dialogView)
          .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
            val account = accountInput.text.toString()
            // The token is chosen in order. The primary token is used if it is valid. Otherwise
            // the secondary token is used if the account is migrated and that token is non-null.
            // Otherwise the primary token is used anyway. For example, with an invalid primary
            // token, isMigrated true and secondary token "s", the input must equal "s".
            val primaryToken =
              if (UserRepository.primaryRepository.hasValidAccessToken) {
                UserRepository.primaryRepository.accessToken
              } else if (UserRepository.primaryRepository.isMigrated &&
                UserRepository.secondaryRepository.accessToken != null
              ) {
                UserRepository.secondaryRepository.accessToken
              } else {
                UserRepository.primaryRepository.accessToken
              }

            // Returning here only skips the deletion, because AlertDialog button clicks still
            // dismiss the dialog, so the user has to press delete again.
            if (account.isEmpty() || account.isBlank()) {
              AppHelper.showToast(activity, R.string.activity_device_warning_region_name_empty)
              return@setPositiveButton
            }

            // The match is exact, with no trimming or case folding. If the chosen token is null,
            // every non-blank input fails here.
            if (account != primaryToken) {
              AppHelper.showToast(
                activity,
                R.string.activity_delete_account_input_account_invalid_tip
              )
              return@setPositiveButton
            }

            activity.requestAccountDeletion()
          }
          .setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
            // nothing
          }
          .create()
        dialog.show()
      }
    }
  }

  /**
   * Only BACK is handled; every other toolbar action is ignored.
   */
  override fun onTitleBarAction(element: TitleBarAction) {
    when (element) {
      TitleBarAction.BACK -> {
        finish()
      }

      else -> {
      }
    }
  }

  @SuppressLint("CheckResult")
  private fun requestAccountDeletion() {
    val userId = UserRepository.primaryRepository.userId
    // With no user id, no request is sent and the user only sees a warning.
    if (userId.isNullOrEmpty()) {
      AppHelper.showToast(
        this,
        R.string.activity_account_warning_delete_miss_user_id
      )
    } else {
      // The same loading dialog goes to both consumers, and each one dismisses it before doing
      // anything else.
      val dialog =
        LoadingDialog.Builder(this)
          .build()

      // retryWhen re-subscribes to fetchUser, so a failing call can run up to four times, the
      // first try plus three retries 1000 ms apart. A new RetryWithDelay is built for each
      // request, so its counter starts at zero every time.
      val disposable = deleteAccountViewModel.fetchUser(userId)
        .observeOn(AndroidSchedulers.mainThread())
        .retryWhen(RetryWithDelay(3, 1000))
        .subscribe(
          DeleteAccountLogoutListener(dialog, this),
          DeleteAccountErrorHandler(dialog, this)
        )
      disposables.add(disposable)
    }
  }

  private class DeleteAccountLogoutListener(
    private val loading: LoadingDialog,
    private val activity: DeleteAccountActivity,
  ) : Consumer<ResponseBody> {
    @Throws(Exception::class)
    override fun accept(activateResult: ResponseBody) {
      loading.dismiss()
      // Both repositories are cleared so that neither token is left for the next sign-in.
      UserRepository.primaryRepository.clearSession()
      UserRepository.primaryRepository.resetRetainedAccount()
      UserRepository.secondaryRepository.clearSession()
      UserRepository.secondaryRepository.resetRetainedAccount()
      MessageManager.getInstance().reset()

      val context = activity
      // LoginActivity is started before the other screens are finished, so the task is never left
      // without a screen.
      val login = Intent(context, LoginActivity::class.java)
      activity.startActivity(login)
      ActivityStack.instance.finishActivity(
        AccountActivity::class.java
      )
      ActivityStack.instance.finishActivity(
        DeviceCenterActivity::class.java
      )
      ActivityStack.instance.finishActivity(
        HomeActivity::class.java
      )
      activity.finish()
    }
  }

  private class DeleteAccountErrorHandler(
    private val loading: LoadingDialog,
    private val activity: DeleteAccountActivity,
  ) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
      loading.dismiss()
      Timber.e("delete account failed")
      if (throwable is HttpException) {
        val error = ErrorMapper.toDeviceError(throwable)
        // These three server codes, or any mapped code of 500 or above, show the server message.
        // Other HttpException errors show the network message.
        if (error?.error === ErrorCode.SERVER_INTERNAL_ERROR ||
          error?.error === ErrorCode.SERVER_NOT_IMPLEMENTED ||
          error?.error === ErrorCode.SERVER_BAD_GETAWAY
        ) {
          AppHelper.showToast(activity, R.string.warning_server_error)
        } else if (error != null && error.code >= 500) {
          AppHelper.showToast(activity, R.string.warning_server_error)
        } else {
          AppHelper.showToast(activity, R.string.warning_network_error)
        }
      } else if (throwable is SocketTimeoutException) {
        AppHelper.showToast(activity, R.string.warning_network_timeout)
      } else if (throwable is UnknownHostException) {
        activity.showNetworkError()
      } else if (throwable is ConnectException) {
        AppHelper.showToast(activity, R.string.warning_network_timeout)
      } else {
        AppHelper.showToast(activity, R.string.warning_internal_error)
      }
    }
  }
}
