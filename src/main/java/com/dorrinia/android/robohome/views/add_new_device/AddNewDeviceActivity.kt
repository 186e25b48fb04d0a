/*
 * Drives the add-device flow by swapping one fragment at a time into a single container; each step
 * reports through a listener interface this activity implements, and that callback picks the next
 * fragment. It opens on the Bluetooth/GPS tip and, after checking for Bluetooth LE, requests
 * permissions. On Android 12 and later it asks for Bluetooth scan, Bluetooth connect and fine
 * location; on older releases it asks for fine location alone. DeviceBindPresenter comes from
 * ViewModelProvider, receives a weak reference to this activity as its listener and is released in
 * onStop. Wi-Fi names received through onNamesReceived are cached for the skip path, and a loading
 * dialog covers the wait from choosing a device to receiving names or an error.
 */
package com.dorrinia.android.robohome.views.add_new_device

import ai.taldabex.android.vacuum.R
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.activity.BaseActivity
import app.activity.ExtraStore
import app.device3.ProvisionErrorType
import app.devicebind.CheckDeviceStateFragment
import app.devicebind.DeviceBindPresenter
import app.devicebind.BindFailListener
import app.devicebind.BindSuccessListener
import app.devicebind.BindTipListener
import app.devicebind.ProgressFragment
import app.devicebind.BindFailFragment
import app.devicebind.SelectWifiFragment
import app.devicebind.SetWifiFragment
import app.devicebind.CheckDeviceStateFragmentListener
import app.devicebind.BindTipFragment
import app.devicebind.ResetBluetoothFragment
import app.devicebind.DeviceListFragment
import app.devicebind.BluetoothGpsListener
import app.devicebind.BluetoothGpsTipFragment
import app.devicebind.BindSuccessFragment
import app.devicebind.ChooseDeviceListener
import app.devicebind.DeviceBindListener
import app.devicebind.ISelectWifiFragmentListener
import app.devicebind.ResetBluetoothListener
import app.devicebind.SetWifiFragmentListener
import app.ui.AppHelper
import app.ui.binding.AddNewDeviceBinding
import app.ui.widget.LoadingDialog
import com.dorrinia.android.robohome.views.help.HelpActivity
import java.lang.ref.WeakReference

class AddNewDeviceActivity : BaseActivity(),
    BindFailListener,
    ResetBluetoothListener,
    SetWifiFragmentListener,
    DeviceBindListener,
    BindSuccessListener,
    ISelectWifiFragmentListener,
    CheckDeviceStateFragmentListener,
    ChooseDeviceListener,
    BindTipListener,
    BluetoothGpsListener {


    private lateinit var titleText: TextView
    /**
     * Last names passed to onNamesReceived; while null, onSkip shows an empty list.
     */
    private var wifiList: List<String>? = null
    /**
     * Built in onDeviceChosen and dismissed when names arrive or a bind error is handled; the
     * dismiss calls tolerate null.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Each permission request passes the current value and then increments it, so only the latest
     * request's result is handled: a first request sends 0 and leaves 1, and a result carrying 0
     * matches 1 - 1.
     */
    private var permissionRequestCode = 0
    private lateinit var buttonClose: ImageView
    private lateinit var viewModel: DeviceBindPresenter

    companion object {
    }

    /**
     * super pops the top fragment off the back stack when there is one, but finish still ends the
     * activity, so Back always leaves the whole flow.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = AddNewDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this).get(DeviceBindPresenter::class.java)
        // A ViewModel can outlive this activity, so the weak reference keeps the presenter from
        // holding a destroyed activity in memory.
        viewModel.listenerRef = WeakReference(this)

        (ExtraStore.take("activity.add_new_device.background") as? Bitmap)?.let {
            binding.root.background = BitmapDrawable(
                resources,
                blurBitmap(it)
            )
        }
        binding.imageClose.setOnClickListener(this::onCloseClicked)
        titleText = binding.textTitle
        buttonClose = binding.imageClose

        // The first step is shown at once, while the permission request runs over it.
        showStep6Fragment()
        // From Android 12, Bluetooth scanning and connecting need their own runtime permissions,
        // so the newer path asks for them alongside fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothPermissions()
        } else {
            requestLocationPermission()
        }
    }






    private fun requestLocationPermission() {
        // 检查是否支持蓝牙低功耗
        val pm = packageManager

        // Without Bluetooth LE no permission is requested; the alert's callback finishes the
        // activity.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // 如果设备不支持蓝牙低功耗
            AppHelper.showAlert(
                this,
                R.string.activity_add_new_device_warning_not_support_bluetooth,
                this::finishOnLocationWarning
            )
            return
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // Already granted: nothing to ask, and no result callback follows.
            return
        }

        // After an earlier denial the system asks for a rationale, so the alert explains first and
        // its callback issues the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            AppHelper.showAlert(
                this,
                R.string.activity_add_new_device_warning_require_location_permission,
                this::requestLocationFromDialog
            )
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                permissionRequestCode++
            )
        }
    }

    private fun finishOnLocationWarning(dialog: DialogInterface, id: Int) {
        finish()
    }

    private fun requestLocationFromDialog(dialogInterface: DialogInterface, id: Int) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            permissionRequestCode++
        )
    }

    private fun requestBluetoothPermissions() {
        // 检查是否支持蓝牙低功耗
        val pm = packageManager
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // 如果设备不支持蓝牙低功耗，显示提示对话框
            AppHelper.showAlert(
                this,
                R.string.activity_add_new_device_warning_not_support_bluetooth,
                this::finishOnBluetoothWarning
            )
            return
        }
        // 如果设备支持蓝牙低功耗
        // 收集尚未授予的权限
        val pendingPermissions = ArrayList<String>()
        // Only permissions not yet granted are collected; if all three are granted the list stays
        // empty and nothing is asked.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_SCAN
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            pendingPermissions.add(Manifest.permission.BLUETOOTH_SCAN)
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            pendingPermissions.add(Manifest.permission.BLUETOOTH_CONNECT)
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            pendingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }


        if (pendingPermissions.isNotEmpty()) {
            // A rationale owed for any one of the three shows the explanation once, then the
            // captured pending list is requested from the alert's callback.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.BLUETOOTH_SCAN
                )
                || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
                || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                AppHelper.showAlert(
                    this,
                    R.string.activity_add_new_device_warning_require_bluetooth_scan_permission,
                ) { dialog, id -> requestPendingPermissions(pendingPermissions, dialog, id) }
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    pendingPermissions.toTypedArray(),
                    permissionRequestCode++
                )
            }

        }


    }

    private fun finishOnBluetoothWarning(dialog: DialogInterface, id: Int) {
        finish()
    }

    private fun requestPendingPermissions(
        pendingPermissions: ArrayList<String>,
        dialogInterface: DialogInterface,
        id: Int
    ) {
        ActivityCompat.requestPermissions(
            this,
            pendingPermissions.toTypedArray(),
            permissionRequestCode++
        )

    }

    /**
     * Results from older request codes are ignored. If any permission in the latest result was
     * denied, an OK dialog explains why and offers the app settings page or finishing the flow. An
     * empty grant array, which the system sends for an interrupted request, denies nothing and
     * shows no dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // the last request used the code before it was incremented
        if (requestCode != permissionRequestCode - 1) {
            return
        }
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            // The message follows the same Android 12 split as the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                AppHelper.showOkDialog(
                    this,
                    R.string.activity_add_new_device_warning_require_bluetooth_scan_permission,
                    this::openAppSettings,
                    this::finishOnPermissionDenied
                )
            else
                AppHelper.showOkDialog(
                    this,
                    R.string.activity_add_new_device_warning_require_location_permission,
                    this::openAppSettings,
                    this::finishOnPermissionDenied
                )
        }
    }

    /**
     * Returns a blurred copy of the same size in ARGB_8888 through RenderScript's intrinsic
     * Gaussian blur; 25 is the largest radius that intrinsic accepts. The RenderScript context,
     * the script and both allocations are destroyed after the copy so their native memory does not
     * linger.
     */
    private fun blurBitmap(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(
            bitmap.getWidth(),
            bitmap.getHeight(),
            Bitmap.Config.ARGB_8888
        )

        val rs = RenderScript.create(this)
        val script = ScriptIntrinsicBlur.create(rs, android.renderscript.Element.U8_4(rs))

        val input = Allocation.createFromBitmap(rs, bitmap)
        // The output allocation takes the input's type so the two match in size and element for
        // forEach.
        val blurredOutput = Allocation.createTyped(rs, input.getType())

        script.setRadius(25.0f)
        script.setInput(input)
        script.forEach(blurredOutput)

        blurredOutput.copyTo(output)

        input.destroy()
        blurredOutput.destroy()
        script.destroy()
        rs.destroy()

        return output
    }

    /**
     * The presenter is released on every stop, not only when the activity is destroyed.
     */
    override fun onStop() {
        super.onStop()
        viewModel.release()
    }

    /**
     * Opens help on the device-discovery topic and ends this flow.
     */
    override fun onRescanClicked() {
        val helpIntent = Intent(this, HelpActivity::class.java)
        helpIntent.putExtra(
            "com.dorrinia.android.robohome.intent.help_type",
            "USER_HELP"
        )
        helpIntent.putExtra("com.dorrinia.android.robohome.intent.help.topic.discover_device", true)
        startActivity(helpIntent)
        finish()
    }

    /**
     * Whatever the reason, the loading dialog goes away and the close button returns, undoing what
     * onDeviceChosen and the progress step set up; only REQUIRE_RELOGIN skips the fail fragment.
     */
    private fun handleConnectionReason(reason: ProvisionErrorType) {
        loadingDialog?.dismiss()
        buttonClose.visibility = View.VISIBLE
        if (reason == ProvisionErrorType.REQUIRE_RELOGIN) {
            showLoginExpiredWarning()
        } else {
            showReasonFragment(reason)
        }
    }


    /**
     * Sends the user back to the bind tip step with the close button visible again.
     */
    private fun restoreCloseButton() {
        buttonClose.visibility = View.VISIBLE
        showStep1Fragment()
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    /**
     * Opens this app's system details page, where permissions can be granted, and finishes this
     * activity; NEW_TASK starts the settings screen in its own task.
     */
    private fun openAppSettings(dialog: DialogInterface, id: Int) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + this.packageName)
        )
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun finishOnPermissionDenied(dialog: DialogInterface, id: Int) {
        finish()
    }



    override fun onRetryClicked() {
        // runOnUiThread moves the view and fragment changes onto the main thread, whichever thread
        // delivers this callback.
        runOnUiThread {
            restoreCloseButton()
        }
    }

    override fun onResetBluetoothClicked() {
        showStep4Fragment()
    }

    override fun onWifiSubmitted() {
        // The close button stays hidden through the progress step; only handleConnectionReason or
        // restoreCloseButton show it again.
        hideCloseAndShowStep3Fragment()
    }

    override fun onBindError(reason: ProvisionErrorType) {
        runOnUiThread {
            handleConnectionReason(reason)
        }
    }

    // BindTipFragment and BindSuccessFragment share onNextClicked: after success it ends the flow.
    override fun onNextClicked() {
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) is BindSuccessFragment) {
            finish()
        } else {
            showStep2Fragment()
        }
    }

    override fun onWifiSelected(name: String?) {
        // A null network name opens the form with an empty name.
        showNameFragment(name ?: "")
    }

    override fun onNext() {
        showStep5Fragment()
    }

    override fun onNamesReceived(wifiList: List<String>) {
        // Names arriving ends the wait started in onDeviceChosen, and caching them lets onSkip
        // reopen the same list.
        loadingDialog?.dismiss()
        this.wifiList = wifiList
        showWifiListFragment(wifiList)

    }

    override fun onBack() {
        showStep2Fragment()
    }

    override fun onBluetoothGpsReady() {
        showStep1Fragment()
    }

    override fun onBindComplete() {
        showStep7Fragment()
    }

    override fun onDeviceChosen() {
        // Any earlier dialog is dismissed before a new one replaces the reference, so the earlier
        // one is not lost without being dismissed.
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialog.Builder(this).build()
    }

    override fun onSkip() {
        // With no names received yet, the list fragment opens empty.
        showWifiListFragment(this.wifiList ?: emptyList())
    }

    private fun showReasonFragment(reason: ProvisionErrorType) {
        replaceFragment(BindFailFragment(reason))
    }

    private fun showStep1Fragment() {
        replaceFragment(BindTipFragment())
    }

    private fun showStep2Fragment() {
        replaceFragment(ResetBluetoothFragment())
    }

    private fun hideCloseAndShowStep3Fragment() {
        buttonClose.visibility = View.GONE
        replaceFragment(ProgressFragment())
    }


    private fun showStep4Fragment() {
        replaceFragment(CheckDeviceStateFragment())
    }

    private fun showStep5Fragment() {
        replaceFragment(DeviceListFragment())
    }

    private fun showStep6Fragment() {
        replaceFragment(BluetoothGpsTipFragment())
    }

    private fun showStep7Fragment() {
        replaceFragment(BindSuccessFragment())
    }

    private fun showWifiListFragment(wifiList: List<String>) {
        replaceFragment(SelectWifiFragment(wifiList))
    }

    private fun showNameFragment(name: String) {
        replaceFragment(SetWifiFragment(name))
    }

    /**
     * Each step replaces the container's fragment and is pushed on the back stack; commit
     * schedules the change rather than running it at once, so findFragmentById in onNextClicked
     * sees the fragment only after it executes.
     */
    private fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

}
