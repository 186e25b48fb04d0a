/*
 * Hosts the login screen as fragments in R.id.login_root and routes their callbacks to other
 * screens. onAccountNotActivated swaps between LoginFragment and ActivateEmailFragment with slide
 * animations, and both back press and prompt cancel use it to return to login. For the domestic
 * flavor, onResume may create an AppUpdater held in thirdPartyHandler. Its onTriggered callback
 * asks for storage permission, and the permission result, package-installed intents and onDestroy
 * are passed on to it. A successful login finishes this activity and opens the flavor-specific
 * entry screen.
 */
package com.dorrinia.android.robohome.views.login

import app.account.AccountManager
import app.account.LoginFragment
import app.activity.BaseActivity
import ai.taldabex.android.app.views.home.HomeActivity
import ai.taldabex.android.vacuum.R
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.LoginBinding
import com.dorrinia.android.robohome.views.center.DeviceCenterActivity
import com.dorrinia.android.robohome.views.register.RegisterActivity
import com.dorrinia.android.robohome.views.resetpwd.ResetPwdActivity
import java.lang.ref.WeakReference
import register.ActivateEmailFragment
import app.robot.AppUpdater
import app.robot.BuildFlavor
import app.robot.DeviceControlView
import app.robot.Listener
import app.ui.AppHelper

class LoginActivity : BaseActivity(), Listener,
    ActivateEmailFragment.EmailPromptRegisterInterface,
    LoginFragment.ILoginInterface {

    /**
     * The current activation fragment. It is reused while not null and set back to null when
     * removed.
     */
    private var registerFragment : ActivateEmailFragment? = null

    /**
     * The LoginFragment is hidden rather than removed while activation is shown, so it can be
     * shown again as it was.
     */
    private var loginFragment : LoginFragment? = null

    private lateinit var viewModel : AccountManager
    /**
     * Assigned only in onResume and may stay null, so every use checks for null.
     */
    private var thirdPartyHandler: DeviceControlView? = null

    override fun onRegisterRequested() {
        val intent = Intent(this, RegisterActivity::class.java)
        this.startActivity(intent)
    }

    override fun onEmailPromptCancelled() {
        // Acts only when the activation fragment is the one in login_root. Otherwise cancelling
        // does nothing.
        val fragment = supportFragmentManager.findFragmentById(R.id.login_root)
        when(fragment) {
            is ActivateEmailFragment -> onAccountNotActivated(fragment)
        }
    }

    override fun onResetPasswordRequested() {
        val intent = Intent(this, ResetPwdActivity::class.java)
        this.startActivity(intent)
    }

    /**
     * Any caller other than LoginFragment is treated as leaving the activation fragment.
     */
    override fun onAccountNotActivated(from: Fragment) {
        val fragmentManager = this.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Forward path: login is hidden, and the activation fragment is added on top with the
        // current email, account and password from AccountManager as its arguments.
        if (from is LoginFragment) {
            transaction.setCustomAnimations(R.anim.fragment_from_right, R.anim.fragment_leave_to_left)
            transaction.hide(from)
            if (this.registerFragment == null) {
                this.registerFragment = ActivateEmailFragment()
            }

            // Bundle提供初始值
            val bundle = Bundle()
            bundle.putString("email", this.viewModel.getEmail())
            bundle.putString("username", this.viewModel.getUser().account)
            bundle.putString("password", this.viewModel.getUser().password)
            this.registerFragment!!.arguments = bundle

            transaction.add(R.id.login_root, this.registerFragment!!)
        } else {
            // Reverse path: the animations mirror the forward ones. The given fragment is removed,
            // and login is shown again if it exists.
            transaction.setCustomAnimations(R.anim.fragment_from_left, R.anim.fragment_leave_to_right)
            transaction.remove(from)
            this.registerFragment = null
            if (this.loginFragment != null) {
                transaction.show(this.loginFragment!!)
            }
        }
        transaction.commit()
    }

    override fun onBackPressed() {
        // Back from the activation fragment returns to login instead of leaving the activity.
        val fragment = supportFragmentManager.findFragmentById(R.id.login_root)
        when(fragment) {
            is ActivateEmailFragment -> onAccountNotActivated(fragment)
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = LoginBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        this.viewModel = ViewModelProvider(this).get(AccountManager::class.java)

        // LaunchActivity sets this to true when auto-login fails with UNAUTHORIZED, FORBIDDEN or
        // INVALID_REFRESH_TOKEN.
        if (this.intent.getBooleanExtra("com.dorrinia.android.robohome.intent.login_activity.show_relogin_prompt", false)) {
            // 显示重新登录提示信息
            AppHelper.showToast(this, R.string.activity_login_warning_login_expired)
        }

        val fragmentManager = supportFragmentManager
        // After recreation the FragmentManager restores the existing LoginFragment, so a new one
        // is added only when none is found. Adding one every time would stack duplicates.
        this.loginFragment = fragmentManager.fragments.filterIsInstance<LoginFragment>().firstOrNull()
        if (this.loginFragment == null) {
            this.loginFragment = LoginFragment()
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.login_root, this.loginFragment!!)
            transaction.commit()
        }
    }

    override fun onDestroy() {
        val thirdPartyHandler = this.thirdPartyHandler
        if (thirdPartyHandler != null) {
            thirdPartyHandler.destroy()
        }

        this.viewModel.release()

        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the package-installed action is passed on, and only when an updater exists.
        if (intent != null && intent.action == "com.dorrinia.slamware.client.package_installed_action") {
            val thirdPartyHandler = this.thirdPartyHandler
            if (thirdPartyHandler != null) {
                thirdPartyHandler.handleIntent(intent)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            // 20 is the request code used by both requestPermissions calls in onTriggered.
            20 -> {
                // An empty result array, such as from an interrupted request, is treated the same
                // as a denial.
                if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 没有授予存储权限，显示提示信息
                    AppHelper.showToast(this, R.string.setting_open_storage_permission)
                } else {
                    this.thirdPartyHandler?.refresh()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val buildFlavor = BuildFlavor.instance
        // Checked on each resume. A new AppUpdater replaces thirdPartyHandler each time the check
        // is due.
        if (buildFlavor.isDomestic && AppUpdater.isUpdateCheckDue(this)) {
            thirdPartyHandler = AppUpdater(this, WeakReference(this))
            thirdPartyHandler?.setLoading(false)
        }
    }

    override fun onTriggered() {
        // If permission is already granted, the updater refreshes at once. Otherwise an
        // explanation dialog comes first when the system says a rationale should be shown, and the
        // permission is requested directly when it does not.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // This listener requests the permission, and the answer arrives in
                // onRequestPermissionsResult with code 20. dialogListener2 only shows the
                // storage-permission toast.
                val dialogListener1 = DialogInterface.OnClickListener { dialog, which ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        20
                    )
                }
                val dialogListener2 = DialogInterface.OnClickListener { dialog, which ->
                    AppHelper.showToast(this, R.string.setting_open_storage_permission)
                }
                AppHelper.showOkDialog(this, R.string.activity_share_warning_storage_permission, dialogListener1, dialogListener2)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 20)
            }
        } else {
            this.thirdPartyHandler?.refresh()
        }
    }

    override fun onNetworkUnavailable() {
        showNetworkError()
    }

    override fun onLoginSucceeded() {
        val intent: Intent
        // Same flavor rule as goToHomeOrDeviceCenter in LaunchActivity.
        if (BuildFlavor.instance.isTaldabex) {
            intent = Intent(this, HomeActivity::class.java)
        } else {
            intent = Intent(this, DeviceCenterActivity::class.java)
        }
        this.startActivity(intent)
        // Finishing keeps the login screen from staying beneath the entry screen.
        this.finish()
    }

    companion object
}
