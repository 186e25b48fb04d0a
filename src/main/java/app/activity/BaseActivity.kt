/*
 * Base class for screens that reports each create, start, stop and destroy to ActivityStack after
 * the superclass call, which keeps the stack's list and started count in step. It also wraps the
 * delegate and configuration contexts so the locale from LocaleManager applies, and it offers
 * shared warnings and alerts. The companion's alert handlers either return to the main screen or
 * clear both sessions and open the login screen.
 */
package app.activity

import ai.taldabex.android.app.views.home.HomeActivity
import ai.taldabex.android.vacuum.R
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.LocaleContextWrappingDelegate
import com.dorrinia.android.robohome.views.center.DeviceCenterActivity
import com.dorrinia.android.robohome.views.launch.LaunchActivity
import com.dorrinia.android.robohome.views.login.LoginActivity
import com.dorrinia.android.robohome.views.register.RegisterActivity
import com.dorrinia.android.robohome.views.resetpwd.ResetPwdActivity
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.device3.BrokerConnectionManager
import app.device3.DeviceManager
import app.ui.AppHelper
import push.registration.MultiVendorPushRegistrar
import app.shortcut.ShortcutPublisher
import app.context.UserRepository

abstract class BaseActivity : AppCompatActivity() {

  companion object {

    /**
     * Alert click handlers; the dialog and button arguments are not used.
     */
    private fun exitToHome(activity: BaseActivity, di: DialogInterface, i: Int) {
      activity.returnToMainScreen()
    }

    private fun exitToHomeAfterTrial(activity: BaseActivity, dialog: DialogInterface, which: Int) {
      activity.returnToMainScreen()
    }

    /**
     * Unlike ActivityStack.logout, this also uploads device info and sets no relogin extra; the
     * current activity stays in the list, so finishAllExcept spares it, and it then finishes
     * itself.
     */
    private fun logoutAndGoToLogin(activity: BaseActivity, di: DialogInterface, i: Int) {
      ShortcutPublisher.removeAllShortcuts()
      MultiVendorPushRegistrar.uploadDeviceInfo()
      val repositories = UserRepository
      repositories.primaryRepository.clearSession()
      repositories.secondaryRepository.clearSession()
      DeviceManager.getInstance().disconnectAll()
      BrokerConnectionManager.disconnectAll()
      ActivityStack.instance.finishAllExcept(activity)
      val intent = Intent(activity, LoginActivity::class.java)
      activity.startActivity(intent)
      activity.finish()
    }
  }

  private var delegate: AppCompatDelegate? = null

  override fun getDelegate(): AppCompatDelegate {
    // Builds the wrapping delegate on the first call and reuses it afterwards, so every caller
    // gets the same delegate.
    return delegate ?: LocaleContextWrappingDelegate(super.getDelegate()).also {
      delegate = it
    }
  }

  override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
    val context = super.createConfigurationContext(overrideConfiguration)
    // Applies LocaleManager's wrapping to each configuration context created from this activity.
    return LocaleManager.getInstance(context).wrapContext(context)
  }

  fun showNetworkError() {
    AppHelper.showWarning(this, R.string.warning_network_error)
  }

  fun showNetworkTimeout() {
    AppHelper.showWarning(this, R.string.warning_network_timeout)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ActivityStack.instance.onActivityCreated(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    ActivityStack.instance.removeActivity(this)
  }

  override fun onStart() {
    super.onStart()
    ActivityStack.instance.onActivityStarted(this)
  }

  override fun onStop() {
    super.onStop()
    ActivityStack.instance.onActivityStopped(this)
  }

  /**
   * 返回到主页
   */
  fun returnToMainScreen() {
    // Finds the most recently added Home or DeviceCenter screen, depending on the build flavor; if
    // none is tracked, nothing is finished.
    val activity = if (BuildFlavor.instance.hasHomeScreen) {
      ActivityStack.instance.findActivity(HomeActivity::class)
    } else {
      ActivityStack.instance.findActivity(DeviceCenterActivity::class)
    }
    if (activity != null) {
      ActivityStack.instance.finishAllExcept(activity)
    }
  }

  /**
   * Handle device authorization was revoked by owner
   */
  fun showDeviceOwnerRevokedWarning() {
    // Sign-in, registration, password reset and launch screens skip this alert.
    if (this is LoginActivity || this is RegisterActivity || this is ResetPwdActivity || this is LaunchActivity) {
      // no warning on these screens
    } else {
      val activity = this
      AppHelper.showAlert(
        this,
        R.string.warning_device_owner_revoked_access_permission
      ) { di, i -> exitToHome(activity, di, i) }
    }
  }

  fun showTrialExpiredWarning() {
    if (this is LoginActivity || this is RegisterActivity || this is ResetPwdActivity || this is LaunchActivity) {
      // no warning on these screens
    } else {
      val activity = this
      AppHelper.showAlert(
        this,
        R.string.activity_random_try_warning_trial_expired
      ) { di, i -> exitToHomeAfterTrial(activity, di, i) }
    }
  }

  /**
   * Shows the login-expired alert; confirming it logs out and opens the login screen
   */
  open fun showLoginExpiredWarning() {
    val activity = this
    // Unlike the other alerts, this one is shown on every screen, including the sign-in screens.
    AppHelper.showAlert(this, R.string.warning_login_expired) { di, i ->
      logoutAndGoToLogin(activity, di, i)
    }
  }
}
