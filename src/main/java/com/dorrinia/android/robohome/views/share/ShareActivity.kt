/*
 * Shows a cleaning map and a generated share image, and sends that image to a WeChat chat, the
 * WeChat timeline, Weibo, or the system share chooser. onCreate copies the sweep extras and device
 * id into the ShareQrFragment view model, shows the map bitmap, then builds shareBitmap and saves
 * it to get shareUri. ShareWidget calls back through ShareListener. onConfirm, onRetry and
 * onCancel hand the bitmap to the WeChat or Weibo helpers. onDismiss first passes a storage
 * permission check before opening the chooser. Request code 10 ties the permission requests to
 * onRequestPermissionsResult.
 */
package com.dorrinia.android.robohome.views.share

import ai.taldabex.android.vacuum.R
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.activity.BaseActivity
import app.activity.ExtraStore
import app.device3.DeviceManager
import app.login.WeChatShareApi
import app.robot.BuildFlavor
import app.robot.LocaleManager
import app.share.ShareListener
import app.share.ShareQrFragment
import app.ui.AppHelper
import app.ui.binding.ShareBinding2
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import share.WeiboShare
import java.lang.ref.WeakReference
import java.util.Locale

class ShareActivity : BaseActivity(), TitleBarListener, ShareListener {
    private lateinit var toolbar: CenterToolbar
    private lateinit var shareIv: ImageView
    private lateinit var lanteToTv: TextView
    private lateinit var shareWidget: ShareWidget
    /**
     * Image handed to the WeChat and Weibo helpers. While it is null, those share actions do
     * nothing.
     */
    private var shareBitmap: Bitmap? = null
    /**
     * Gallery URI of shareBitmap that the chooser sends. It stays null if the save returned null,
     * and shareImage then retries the save.
     */
    private var shareUri: Uri? = null
    private var wechatShare: WeChatShareApi? = null
    private var weiboShare: WeiboShare? = null
    /**
     * Obtained from ViewModelProvider, so its state, including mapImage, survives the activity
     * being recreated on a configuration change.
     */
    private lateinit var viewModel: ShareQrFragment

    /**
     * Positive button of the rationale dialog. It asks for both storage permissions with request
     * code 10, and the answer arrives in onRequestPermissionsResult.
     */
    private fun requestStoragePermissionOnConfirm(di: DialogInterface, i: Int) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            10
        )
    }

    /**
     * Negative button of the rationale dialog. Declining leaves the image unshared and shows no
     * further message.
     */
    private fun onPermissionDialogCancel(di: DialogInterface, i: Int) {

    }

    /**
     * needDraw is true only when both the AREA and DURATION extras were present. The result is
     * saved to the gallery here, and that URI is what the generic share sends.
     */
    private fun updateShareBitmap() {
        // Both branches pass the same draw flag; the flavor only decides which view model builder
        // draws the image.
        val isSuperModel = BuildFlavor.getInstance().isSupportedModel

        shareBitmap = if (isSuperModel) {
            val needDraw = viewModel.sweepArea != null && viewModel.sweepTime != null
            viewModel.buildQrCode(needDraw)
        } else {
            viewModel.shareQr(viewModel.sweepArea != null && viewModel.sweepTime != null)
        }
        // A null bitmap leaves shareUri null.
        shareBitmap?.let {
            shareUri = viewModel.saveToGallery(it, "img")
        }
    }

    private fun shareImage() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/*"
        // Covers a save that failed in onCreate. If this retry also yields null, no chooser is
        // opened.
        if (shareUri == null) {
            shareBitmap?.let { shareUri = viewModel.saveToGallery(it, "img") }
        }
        shareUri?.let {
            shareIntent.putExtra(Intent.EXTRA_STREAM, it)
            val title = getString(R.string.activity_share_title)
            startActivity(Intent.createChooser(shareIntent, title))
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, this returns early, and the
     * share resumes from onRequestPermissionsResult once the user grants it.
     */
    private fun checkStoragePermissionAndShare() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True after the user has declined once, so a dialog explains the need before asking
            // again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppHelper.showOkDialog(
                    this, R.string.activity_share_warning_storage_permission,
                    DialogInterface.OnClickListener { di, i -> requestStoragePermissionOnConfirm(di, i) },
                    DialogInterface.OnClickListener { di, i -> onPermissionDialogCancel(di, i) }
                )
                return
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    10
                )
                return
            }
        }
        shareImage()
    }

    /**
     * Reached from the Weibo tile. While the view model flag is enabled, the WeChat and Weibo
     * actions stop at this alert.
     */
    override fun onCancel() {
        if (viewModel.getIsFlagEnabled()) {
            AppHelper.showAlert(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        // Weibo is detected by its package name. If the bitmap or helper is null, the tap does
        // nothing.
        if (AppHelper.isPackageInstalled(this, "com.sina.weibo")) {
            shareBitmap?.let { weiboShare?.shareImage(this, it) }
        } else {
            AppHelper.showAlert(this, R.string.activity_share_weibo_tip)
        }
    }

    /**
     * Reached from the WeChat tile, and sends to a single chat rather than the timeline.
     */
    override fun onConfirm() {
        if (viewModel.getIsFlagEnabled()) {
            AppHelper.showAlert(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        if (AppHelper.isPackageInstalled(this, "com.tencent.mm")) {
            shareBitmap?.let { wechatShare?.shareImageToSession(it) }
        } else {
            AppHelper.showAlert(this, R.string.activity_share_wechat_tip)
        }
    }

    /**
     * Reached from the generic share tile. Unlike the other three actions, it does not check the
     * view model flag.
     */
    override fun onDismiss() {
        checkStoragePermissionAndShare()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ShareBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        toolbar = binding.toolbar
        shareIv = binding.mapIv
        lanteToTv = binding.randomWord
        shareWidget = binding.constraintShare
        // The widget holds this activity only weakly.
        shareWidget.delegate = WeakReference(this)
        toolbar.setDelegate(this)

        viewModel = ViewModelProvider(this).get(ShareQrFragment::class.java)
        // The context is set on each onCreate, replacing the one from any earlier instance.
        viewModel.context = this

        // Missing extras leave sweepArea and sweepTime null, which makes the draw flag false in
        // updateShareBitmap.
        intent?.let {
            viewModel.sweepArea = it.extras?.getString("AREA")
            viewModel.sweepTime = it.extras?.getString("DURATION")
            viewModel.deviceName = it.getStringExtra("INTENT.INTENT_DEVICE_ID")
        }
        // Without a device id, no deviceRef is looked up.
        viewModel.deviceName?.let {
            viewModel.deviceRef = DeviceManager.getInstance().getDeviceRefById(it)
        }

        // Only a Chinese UI language shows a picked share word; other locales keep the layout's
        // text.
        if(LocaleManager.getInstance(this).getLanguage().locale == Locale.CHINESE){
            lanteToTv.text = viewModel.pickShareWord()
        }

        wechatShare = WeChatShareApi(this)
        weiboShare = WeiboShare(this)
        (ExtraStore.take("SHARE_BITMAP") as? Bitmap ?: viewModel.mapImage)?.let {
            // A bitmap from ExtraStore is used first, otherwise the one kept in the view model.
            // Writing it back to mapImage lets a recreated activity still show the map.
            viewModel.mapImage = it
            shareIv.setImageBitmap(it)
        }

        // Runs last because it reads the sweep extras set above.
        updateShareBitmap()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Matches code 10 from both permission requests. Only the first grant result is checked.
        if (requestCode == 10) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareImage()
            } else {
                AppHelper.showAlert(this, R.string.setting_open_storage_permission)
            }
        }
    }

    override fun onTitleBarAction(element: TitleBarAction) {
        when (element) {

            TitleBarAction.BACK -> {
                onBackPressed()
            }
            else -> {}
        }
    }

    override fun onRetry() {
        // Same flag guard as onConfirm and onCancel.
        if (viewModel.getIsFlagEnabled()) {
            AppHelper.showAlert(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        // The moments tile in ShareWidget calls onRetry, which sends to the WeChat timeline.
        if (AppHelper.isPackageInstalled(this, "com.tencent.mm")) {
            shareBitmap?.let { wechatShare?.shareImageToTimeline(it) }
        } else {
            AppHelper.showAlert(this, R.string.activity_share_moment_tip)
        }
    }

    companion object
}
