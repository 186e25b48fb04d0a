/*
 * An Android screen where the user picks male, female or unknown as their gender and saves it to
 * their account. onCreate inflates the binding, points the three option rows and the toolbar back
 * at this activity, and marks the gender stored on the view model's user. A tap records the choice
 * in GenderViewModel.selectedGender and shows only the matching selected icon. The toolbar's right
 * text sends a UserMoshi through the view model, with results observed on the main thread. Success
 * closes the screen, failures become toasts or warnings chosen by exception type and error code,
 * and onDestroy disposes the subscription.
 */
package ai.taldabex.android.app.views.gender

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.activity.BaseActivity
import app.error.ErrorCode
import app.gender.GenderViewModel
import alexa.ErrorMapper
import app.ui.AppHelper
import app.ui.binding.GenderSelectBinding
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.common_models.enums.GenderEnum
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class GenderActivity : BaseActivity(),
    View.OnClickListener,
    TitleBarListener {

    private lateinit var maleSelected: ImageView
    private lateinit var femaleSelected: ImageView
    private lateinit var unknownSelected: ImageView
    private lateinit var maleConstraint: ConstraintLayout
    private lateinit var femaleConstraintLayout: ConstraintLayout
    private lateinit var unknownConstraintLayout: ConstraintLayout
    private lateinit var genderViewModel: GenderViewModel
    private lateinit var toolbar: CenterToolbar
    /**
     * Holds the update subscription so that onDestroy can dispose it, which stops its success and
     * error callbacks from running after the activity is gone.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Null until the first save. It is replaced on each save and dismissed by both result
     * handlers.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cb: GenderSelectBinding = GenderSelectBinding.inflate(layoutInflater)
        setContentView(cb.root)

        this.toolbar = cb.toolbar
        this.toolbar.setDelegate(this)
        this.toolbar.setRightButtonText(R.string.fragment_reset_pwd_done)

        // Scoped to this activity, so the view model and its selectedGender outlive configuration
        // changes such as rotation.
        this.genderViewModel = ViewModelProvider(this).get(GenderViewModel::class.java)

        this.maleSelected = cb.maleSelectedIcon
        this.femaleSelected = cb.femaleSelectedIcon
        this.unknownSelected = cb.unknownSelectedIcon

        this.maleConstraint = cb.maleOption
        this.femaleConstraintLayout = cb.femaleOption
        this.unknownConstraintLayout = cb.unknownOption

        this.maleConstraint.setOnClickListener(this)
        this.femaleConstraintLayout.setOnClickListener(this)
        this.unknownConstraintLayout.setOnClickListener(this)

        // Only the icons are set from the stored gender here. selectedGender is not set, so until
        // an option is tapped it keeps whatever value the view model starts with.
        this.updateSelection(this.genderViewModel.user.gender)
    }

    override fun onDestroy() {
        this.disposables.dispose()
        super.onDestroy()
    }

    /**
     * Each of the three handled values leaves exactly one icon visible. Any other enum value
     * reaches the empty else branch and leaves the icons as they were.
     */
    private fun updateSelection(ge: GenderEnum) {
        when (ge) {
            GenderEnum.UNKNOWN -> {
                this.maleSelected.visibility = View.GONE
                this.femaleSelected.visibility = View.GONE
                this.unknownSelected.visibility = View.VISIBLE
            }
            GenderEnum.MALE -> {
                this.maleSelected.visibility = View.VISIBLE
                this.femaleSelected.visibility = View.GONE
                this.unknownSelected.visibility = View.GONE
            }
            GenderEnum.FEMALE -> {
                this.maleSelected.visibility = View.GONE
                this.femaleSelected.visibility = View.VISIBLE
                this.unknownSelected.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    override fun onClick(v: View?) {
        // Turns the clicked view's id into a gender. A null view, or a view whose id is not one of
        // these three, gives null, so the click is ignored.
        val ge: GenderEnum? = v?.let {
            when (it.id) {
                R.id.constraint_gender_male -> GenderEnum.MALE
                R.id.constraint_gender_female -> GenderEnum.FEMALE
                R.id.constraint_gender_unknown -> GenderEnum.UNKNOWN
                else -> null
            }
        }
        if (null != ge) {
            this.genderViewModel.selectedGender = ge
            this.updateSelection(ge)
        }
    }

    override fun onTitleBarAction(action: TitleBarAction) {
        if (action === TitleBarAction.BACK) {
            this.finish()
        } else if (action === TitleBarAction.RIGHT_TEXT) {
            val ge = this.genderViewModel.selectedGender
            // only the gender is filled in, every other field keeps its default
            val user = UserMoshi(gender = ge)
            updateUserInfo(user)
        }
    }

    @SuppressLint("CheckResult")
    private fun updateUserInfo(user: UserMoshi) {
        val userId: String? = this.genderViewModel.user.userId
        // A null or empty id shows a toast and returns before any dialog is built or request is
        // sent.
        if (userId.isNullOrEmpty()) {
            AppHelper.showToast(this, R.string.activity_account_warning_delete_miss_user_id)
            return
        }

        // A dialog from an earlier save that is still showing is dismissed first, so two dialogs
        // are never shown at once.
        this.loadingDialog?.apply {
            if (this.isShowing) {
                this.dismiss()
                loadingDialog = null
            }
        }

        this.loadingDialog = LoadingDialog.Builder(this).build()

        // observeOn moves both callbacks to the main thread, which they need because they dismiss
        // dialogs, show toasts and finish the activity.
        this.genderViewModel
            .updateUserInfo(userId, user)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    this.dispatchUpdateSuccess(it)
                },
                {
                    this.dispatchUpdateError(it)
                }
            ).let {
                this.disposables.add(it)
            }
    }

    /**
     * The returned user is not read. Success only closes the dialog and the screen.
     */
    private fun dispatchUpdateSuccess(updated: UserMoshi) {
        this.loadingDialog?.dismiss()
        this.finish()
    }

    private fun dispatchUpdateError(e: Throwable) {
        this.loadingDialog?.dismiss()

        // Three server codes show the server-error toast. Three login-related codes show the
        // login-expired warning. Any other mapped reason with a code of at least 500, for example
        // 503, also shows the server toast. Everything else, including a null reason, shows the
        // network error.
        if (e is HttpException) {
            val reason = ErrorMapper.toDeviceError(e)
            val errorCode = reason?.error
            if (
                errorCode === ErrorCode.SERVER_INTERNAL_ERROR ||
                errorCode === ErrorCode.SERVER_NOT_IMPLEMENTED ||
                errorCode === ErrorCode.SERVER_BAD_GETAWAY
            ) {
                AppHelper.showToast(this, R.string.warning_server_error)
            } else if (
                errorCode === ErrorCode.INVALID_USER_ID ||
                errorCode === ErrorCode.INVALID_REFRESH_TOKEN ||
                errorCode === ErrorCode.NO_LOGIN_INFO
            ) {
                this.showLoginExpiredWarning()
            } else if (reason != null && reason.code >= 500) {
                AppHelper.showToast(this, R.string.warning_server_error)
            } else {
                this.showNetworkError()
            }
        } else {
            // Failures that are not HTTP errors are sorted by exception type. Note that a
            // ConnectException shows the network-timeout text as a toast, while a
            // SocketTimeoutException goes to showNetworkTimeout.
            when (e) {
                is SocketTimeoutException -> {
                    this.showNetworkTimeout()
                }
                is UnknownHostException -> {
                    this.showNetworkError()
                }
                is ConnectException -> {
                    AppHelper.showToast(this, R.string.warning_network_timeout)
                }
                else -> {
                    AppHelper.showToast(this, R.string.warning_internal_error)
                }
            }
        }
    }
}
