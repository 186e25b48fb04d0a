package ai.taldabex.android.app.views.home

import ai.taldabex.android.app.views.home.devicelist.DeviceListFragment
import ai.taldabex.android.app.views.home.message.MessageFragment
import ai.taldabex.android.vacuum.R
import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import app.activity.ActivityStack
import app.activity.BaseActivity
import app.robot.AppUpdater
import app.robot.BuildFlavor
import app.robot.DeviceControlView
import app.robot.Listener
import app.robot.LocaleManager
import app.devicecontrol.ModeListener
import app.device.DeviceListViewModel
import app.device3.DeviceEventSubject
import app.profile.SettingsCallback
import app.ui.AppHelper
import app.ui.binding.HomeBinding
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dorrinia.android.robohome.BaseApplication
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.login.LoginActivity
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference

/**
 * Hosts the bottom navigation, the unread message icon, the in-app updater and the permission
 * prompts.
 */
@SuppressLint("CheckResult")
class HomeActivity : BaseActivity(),
    TitleBarListener,
    DeviceListFragment.DeviceListDeviceInterface,
    SettingsCallback,
    ModeListener,
    MessageFragment.MessageListInterface,
    Listener
{
    private lateinit var bottomNavigation: BottomNavigationView
    private lateinit var viewModel: DeviceListViewModel
    private var toolbar: CenterToolbar? = null

    private val disposables: CompositeDisposable = CompositeDisposable()
    private var installerHelper: DeviceControlView? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val hb: HomeBinding = HomeBinding.inflate(layoutInflater)
        setContentView(hb.root)
        this.viewModel = ViewModelProvider(this).get(DeviceListViewModel::class.java)

        this.bottomNavigation = hb.bottomMenu
        this.toolbar = hb.toolbar
        this.toolbar?.setDelegate(this)
        // A null tint list lets the icons keep their own colours, so the red unread icon shows as
        // drawn.
        this.bottomNavigation.itemIconTintList = null

        // Weak reference, so the view model does not keep this activity alive.
        this.viewModel.viewRef = WeakReference(this)

        // Needs the content view set above, since nav_host_fragment is looked up in it.
        val navController: NavController = Navigation.findNavController(this, R.id.nav_host_fragment)
        NavigationUI.setupWithNavController(this.bottomNavigation, navController)
    }

    // The view model and updater are released before super.onDestroy.
    override fun onDestroy() {
        this.disposables.dispose()
        this.disposables.clear()
        this.viewModel.release()
        this.installerHelper?.destroy()
        super.onDestroy()
    }

    // Only the package installed action is forwarded to the updater. Other intents, or a null
    // updater, do nothing here.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if ("com.dorrinia.slamware.client.package_installed_action" == intent?.action) {
            intent.let {
                this.installerHelper?.handleIntent(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, refreshing devices and messages. The device bag
        // cleared in onStop is reloaded here.
        this.viewModel.loadDeviceData()

        val language = LocaleManager
            .getInstance(BaseApplication.getInstance())
            .getLanguage()
            .locale
            .toString()

        // Fetched with the fixed arguments 0 and 20 and the current locale string.
        this.viewModel.fetchMessage(language, 0L, 20L, BuildFlavor.instance.flavorName)

        val msgStateObservable: Observable<Boolean> = this.viewModel.hasUnreadSubject
        val ob = msgStateObservable
            .observeOn(AndroidSchedulers.mainThread())

        // Errors are swallowed, so the icon keeps its last state.
        val sub: Disposable = ob.subscribeBy(
            onError = {
                // ignore
            },
            onNext = {
                this.updateMessageIcon(it)
            }
        )

        this.disposables.add(sub)

        // The updater is only built for the domestic flavour when an update check is due.
        // Otherwise installerHelper keeps its previous value, which starts as null.
        if (!BuildFlavor.instance.isDomestic || !AppUpdater.isUpdateCheckDue(this)) {
            return
        }

        // isLoading is false here and true when built from onRetry.
        this.installerHelper = AppUpdater(this, WeakReference(this)).also {
            it.setLoading(false)
        }
    }

    override fun onStart() {
        super.onStart()

        // The POST_NOTIFICATIONS runtime permission only exists from API 33, so earlier versions
        // skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.requestNotificationPermission()
        }
    }

    override fun onStop() {
        this.viewModel.clearDeviceBag()
        super.onStop()
    }

    private fun updateMessageIcon(hasMessage: Boolean) {
        val menu: Menu = this.bottomNavigation.menu
        menu.findItem(R.id.bottom_message).setIcon(
            if (hasMessage) {
                ContextCompat.getDrawable(this, R.drawable.bottom_selector_message_red)
            } else {
                ContextCompat.getDrawable(this, R.drawable.bottom_selector_message)
            }
        )
    }

    override fun onUnreadChanged(value: Boolean) {
        this.updateMessageIcon(value)
    }

    override fun onReset() {
        // Every other activity is finished and then this one, so back from the login screen cannot
        // return to the old session.
        ActivityStack.instance.finishAllExcept(this)

        val it = Intent(this, LoginActivity::class.java)
        this.startActivity(it)
        finish()
    }

    override fun onAuthFailed() {
        this.showLoginExpiredWarning()
    }

    override fun onMapUpdated(event: DeviceEventSubject) {
        // May be called off the main thread, so the dialog is built on the UI thread. OK only
        // dismisses it.
        this.runOnUiThread {
            AlertDialog.Builder(this)
                .setTitle(event.deviceName)
                .setMessage(event.msg)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                }
                .show()
        }
    }

    override fun onTitleBarAction(triggered: TitleBarAction) {
        if (triggered === TitleBarAction.RIGHT_BUTTON_ONE) {
            val halted = this.supportFragmentManager.fragments.lastOrNull() is MessageFragment
        } else if (triggered === TitleBarAction.RIGHT_BUTTON_TWO) {
            val halted = this.supportFragmentManager.fragments.lastOrNull() is MessageFragment
        }
    }

    override fun onTriggered() {
        // Granted leads straight to an updater refresh. If a rationale is due, a dialog is shown
        // first. Otherwise the system request is launched directly. From API 33 the permission
        // can't be granted, and the APK goes to app-specific storage, which needs none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            this.installerHelper?.refresh()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            AppHelper.showOkDialog(
                this,
                R.string.activity_share_warning_storage_permission,
                { di, v -> this.onStoragePermissionRationaleAccepted(di, v) },
                { di, v -> this.onStoragePermissionRationaleDenied(di, v) })
        } else {
            this.storagePermissionLauncher
                .launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    override fun onRetry() {
        this.installerHelper = AppUpdater(this, WeakReference(this)).also {
            it.setLoading(true)
        }
    }

    private fun onStoragePermissionRationaleAccepted(di: DialogInterface, position: Int) {
        this.storagePermissionLauncher
            .launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    // registerForActivityResult must run before the activity is started, and a property
    // initializer runs during construction.
    private val storagePermissionLauncher = this.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        this.onStoragePermissionResult(it)
    }

    private val notificationPermissionLauncher = this.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        this.onNotificationResultIgnored(it)
    }

    private fun onStoragePermissionResult(granted: Boolean) {
        if (granted) {
            this.installerHelper?.refresh()
        } else {
            AppHelper.showToast(this, R.string.setting_open_storage_permission)
        }
    }

    private fun onStoragePermissionRationaleDenied(di: DialogInterface, position: Int) {
        AppHelper.showToast(this, R.string.setting_open_storage_permission)
    }

    // Nothing is asked if the permission is already granted. If a rationale is due, the dialog
    // comes before the system request.
    private fun requestNotificationPermission() {
        val permissionName = Manifest.permission.POST_NOTIFICATIONS
        val permissionState = ContextCompat.checkSelfPermission(this, permissionName)
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return
        }

        if (this.shouldShowRequestPermissionRationale(permissionName)) {
            AppHelper.showOkDialog(
                this,
                R.string.app2_permission_request_notification,
                { di, whichButton -> this.onNotificationRationaleAccepted(di, whichButton) },
                { di, whichButton -> this.onNotificationRationaleIgnored(di, whichButton) }
            )
        } else {
            this.notificationPermissionLauncher.launch(permissionName)
        }
    }

    private fun onNotificationRationaleAccepted(di: DialogInterface, whichButton: Int) {
        // user accepted -> request permission
        this.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    // The outcome is not acted on, and the screen behaves the same whether it is granted or
    // denied.
    private fun onNotificationResultIgnored(granted: Boolean) {
        // ignore
    }

    private fun onNotificationRationaleIgnored(di: DialogInterface, whichButton: Int) {
        // user just rejected -> ignore
    }
}
