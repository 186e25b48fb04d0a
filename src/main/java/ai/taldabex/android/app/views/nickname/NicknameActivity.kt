/*
 * Lets the user edit their nickname and send it to the server. onCreate inflates the binding, gets
 * a UserInfoRepository through ViewModelProvider and prefills the field from its settingsStore.
 * The title bar's right-text action checks the input and calls updateUserInfo. That method
 * subscribes to the repository update on the main thread, finishes the activity on success and
 * turns failures into toasts or dialogs. Each subscription is held in a CompositeDisposable that
 * onDestroy disposes.
 */
package ai.taldabex.android.app.views.nickname

import retrofit2.HttpException
import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.error.ApiException
import app.activity.BaseActivity
import app.error.ErrorCode
import app.ui.AppHelper
import app.ui.binding.NicknameBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import user.UserInfoRepository
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class NicknameActivity : BaseActivity(), View.OnClickListener, TitleBarListener {
    private lateinit var nickNameViewModel: UserInfoRepository

    private lateinit var toolbar: CenterToolbar
    private lateinit var crossIv: ImageView
    private lateinit var nickName: EditText

    private val disposables = CompositeDisposable()

    /**
     * Needs a stored userId. If it is null or empty, a toast is shown and no request is made.
     */
    private fun updateUserInfo(user: UserMoshi) {
        val userId: String? = this.nickNameViewModel.settingsStore.userId
        if (userId.isNullOrEmpty()) {
            AppHelper.showToast(this, R.string.activity_account_warning_delete_miss_user_id)
            return
        }

        val onSuccess: (UserMoshi) -> Unit = {
            Log.e("updateuser", "updateUserInfo success")
            finish()
        }

        // HTTP failures go through ErrorMapper. The listed server codes show the server-error
        // toast and the session codes show the login-expired warning. Any other mapped error with
        // code 503 still gets the server-error toast, while a 404 or an unmapped (null) error
        // falls to showNetworkError.
        val onFailure: (Throwable) -> Unit = { e ->
            Log.e("updateuser", "updateUserInfo failed")
            when (e) {
                is HttpException -> {
                    val error = ErrorMapper.instance.toDeviceError(e)
                    when (error?.error) {
                        ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY ->
                            AppHelper.showToast(this, R.string.warning_server_error)

                        ErrorCode.INVALID_USER_ID, ErrorCode.INVALID_REFRESH_TOKEN, ErrorCode.NO_LOGIN_INFO ->
                            this.showLoginExpiredWarning()

                        else -> {
                            if (error != null && error.code >= 500)
                                AppHelper.showToast(this, R.string.warning_server_error)
                            else
                                this.showNetworkError()
                        }
                    }
                }

                is SocketTimeoutException -> this.showNetworkTimeout()
                is UnknownHostException -> this.showNetworkError()
                is ConnectException -> AppHelper.showToast(this, R.string.warning_network_timeout)
                else -> AppHelper.showToast(this, R.string.warning_internal_error)
            }
        }

        // Results are observed on the main thread because both callbacks touch the UI. The
        // disposable is added to disposables so onDestroy can cancel a request that is still
        // pending.
        this.nickNameViewModel.updateUserInfo(userId, user)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (onSuccess(it)) }, { onFailure(it) })
            .run { disposables.add(this) }
    }

    override fun onClick(v: View?) {
        // Only the view with id nickname_modify_iv clears the field; any other id, or a null view,
        // is ignored.
        when (v?.id) {
            R.id.nickname_modify_iv -> {
                this.nickName.setText("")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = NicknameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must be assigned before settingsStore is read below. ViewModelProvider(this) scopes the
        // repository to this activity's ViewModelStore.
        this.nickNameViewModel = ViewModelProvider(this).get(UserInfoRepository::class.java)

        this.toolbar = binding.toolbar
        // Routes title bar taps to onTitleBarAction.
        toolbar.setDelegate(this)
        this.crossIv = binding.modifyIcon
        this.nickName = binding.nicknameEdit

        val currentNickname = this.nickNameViewModel.settingsStore.nickname ?: ""
        nickName.setText(currentNickname)
        // Puts the cursor after the text: "Sam" gives selection 3, and a null stored nickname
        // gives "" and selection 0.
        nickName.setSelection(currentNickname.length)
        crossIv.setOnClickListener(this)
    }

    override fun onDestroy() {
        // Disposing cancels an in-flight update, so finish or toasts cannot run after destruction.
        if (!this.disposables.isDisposed()) {
            this.disposables.dispose();
        }
        super.onDestroy()
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        if (element == TitleBarAction.BACK) {
            Log.e("onItemClicked", "onItemClicked")
            this.finish()
        } else if (element == TitleBarAction.RIGHT_TEXT) {
            val newNickname = nickName.text.toString()
            // Whitespace-only input such as "   " counts as empty. Length is checked only after
            // that: 20 characters are accepted and 21 show the limit dialog.
            if (newNickname.isNotEmpty() && !newNickname.isBlank()) {
                if (newNickname.length > 20) {
                    this.showNameLengthLimitWarning()
                }
                else {
                    // Only nickname is set on the user sent to the server.
                    this.updateUserInfo(UserMoshi(nickname = newNickname))
                }
            }
            else {
                this.showNickNameEmptyWarning()
            }
        }
    }

    /**
     * Both warning dialogs cannot be cancelled; their OK handler does nothing beyond dismissing
     * the dialog.
     */
    private fun showNickNameEmptyWarning() {
        AlertDialog.Builder(this).setCancelable(false)
            .setMessage(R.string.activity_account_warning_nickname_empty)
            .setPositiveButton(
                android.R.string.ok
            ) { _: DialogInterface?, _: Int -> }.show()
    }

    private fun showNameLengthLimitWarning() {
        AlertDialog.Builder(this).setCancelable(false)
            .setMessage(R.string.activity_account_warning_nickname_length_limit)
            .setPositiveButton(
                android.R.string.ok
            ) { _: DialogInterface?, _: Int -> }.show()
    }
}
