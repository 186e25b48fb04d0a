/*
 * Shows how much life is left on a robot's filter, brush bar and side brush, and lets the user
 * reset a counter or open a shop page to buy a replacement. onCreate binds the views, creates the
 * DeviceSupplies view model, stores the device taken from the launching intent and starts
 * loadConsumables. The loaded list is turned into hours, progress bars and warning icons, and is
 * also kept in the view model so the reset handlers can find each item's category id. A confirmed
 * reset calls queryConsumable and then reloads the list. Every Rx subscription goes into one
 * CompositeDisposable that is disposed in onDestroy before the view model is released.
 */
package com.dorrinia.android.robohome.views.settings.consumable

import app.context.UserRepository
import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import alexa.ErrorMapper
import app.ui.binding.ConsumableItemsBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorrinia.android.common_models.moshi.SupplyMoshi
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.robot.BuildFlavor
import app.device3.DeviceController
import app.device3.DeviceManager
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.error.ErrorCode
import logging.Logger
import app.error.ApiException
import app.shop.DeviceSupplies
import app.shop.ShopMall
import app.ui.AppHelper
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Implements TitleBarListener so that onCreate can set the toolbar delegate to this activity and
 * receive its title-bar actions.
 */
class ConsumableItemActivity : BaseActivity(), TitleBarListener {

    companion object

    private lateinit var toolbar: CenterToolbar
    private lateinit var imageDevice: ImageView
    private lateinit var progressFilter: ProgressBar
    private lateinit var textTimeFilter: TextView
    private lateinit var progressBrushBar: ProgressBar
    private lateinit var textTimeBrushBar: TextView
    private lateinit var progressSideBrush: ProgressBar
    private lateinit var textTimeSideBrush: TextView
    private lateinit var sideBrushWarning: ImageView
    private lateinit var brushBarWarning: ImageView
    private lateinit var filterWarning: ImageView
    private lateinit var buyFilter: Button
    private lateinit var buyBrush: Button
    private lateinit var buySideBrush: Button

    /**
     * Holds the subscriptions from loading and resetting; disposing it in onDestroy stops their
     * callbacks from touching views once the activity is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set in onCreate; shares deviceConnection, device and supplies between the load path and the
     * reset and error handlers.
     */
    private lateinit var viewModel: DeviceSupplies

    /**
     * Picks the JD mobile link when the JD app package is installed, otherwise the web link;
     * buttonId is the id of the buy button that opened the bottom sheet. An id matching none of
     * the three buttons leaves url null, and it is still passed to openUrl.
     */
    private fun openJdPurchase(buttonId: Int) {
        var url: String? = null

        val jd = ShopMall.JD
        if (AppHelper.isPackageInstalled(this, jd.mallData.packageName)) {

            when (buttonId) {
                R.id.button_buy_filter -> url = jd.mallData.mobileFilterUrl
                R.id.button_buy_brush_bar -> url = jd.mallData.mobileBrushBarUrl
                R.id.button_buy_side_brush -> url = jd.mallData.mobileSideBrushUrl
            }

        } else {

            when (buttonId) {
                R.id.button_buy_filter -> url = jd.mallData.webFilterUrl
                R.id.button_buy_brush_bar -> url = jd.mallData.webBrushBarUrl
                R.id.button_buy_side_brush -> url = jd.mallData.webSideBrushUrl
            }

        }

        openUrl(url, this)
    }

    /**
     * Falls back in three steps: Tmall app link, then Taobao app link, then Tmall web link. For
     * example, the filter button with neither app installed opens tmall.mallData.webFilterUrl.
     */
    private fun openTmallPurchase(buttonId: Int) {
        var url: String? = null

        val tmall = ShopMall.TMALL
        if (AppHelper.isPackageInstalled(this, tmall.mallData.packageName)) {

            when (buttonId) {
                R.id.button_buy_filter -> url = tmall.mallData.mobileFilterUrl
                R.id.button_buy_brush_bar -> url = tmall.mallData.mobileBrushBarUrl
                R.id.button_buy_side_brush -> url = tmall.mallData.mobileSideBrushUrl
            }

        } else {
            // try taobao
            val taobao = ShopMall.TAOBAO

            if (AppHelper.isPackageInstalled(this, taobao.mallData.packageName)) {

                when (buttonId) {
                    R.id.button_buy_filter -> url = taobao.mallData.mobileFilterUrl
                    R.id.button_buy_brush_bar -> url = taobao.mallData.mobileBrushBarUrl
                    R.id.button_buy_side_brush -> url = taobao.mallData.mobileSideBrushUrl
                }

            } else {

                // open fall-back url
                when (buttonId) {
                    R.id.button_buy_filter -> url = tmall.mallData.webFilterUrl
                    R.id.button_buy_brush_bar -> url = tmall.mallData.webBrushBarUrl
                    R.id.button_buy_side_brush -> url = tmall.mallData.webSideBrushUrl
                }

            }
        }

        openUrl(url, this)
    }

    /**
     * The order matters: views are bound before their visibility is changed, the view model exists
     * before the intent is read, and the device connection is stored before loadConsumables runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ConsumableItemsBinding.inflate(layoutInflater)
        setContentView(binding.rootView)


        // view setup
        toolbar = binding.toolbar
        imageDevice = binding.imageDevice

        progressFilter = binding.progressFilter
        textTimeFilter = binding.textTimeFilter
        progressBrushBar = binding.progressBrushBar
        textTimeBrushBar = binding.textTimeBrushBar
        progressSideBrush = binding.progressSideBrush
        textTimeSideBrush = binding.textTimeSideBrush
        sideBrushWarning = binding.ivWarningSideBrush
        brushBarWarning = binding.ivWarningBrushBar
        filterWarning = binding.ivWarningFilter
        buyFilter = binding.buttonBuyFilter
        buyBrush = binding.buttonBuyBrushBar
        buySideBrush = binding.buttonBuySideBrush

        // Overseas builds remove the three buy buttons from the layout entirely.
        if (BuildFlavor.instance.isOverseas) {
            buyFilter.visibility = View.GONE
            buyBrush.visibility = View.GONE
            buySideBrush.visibility = View.GONE
        }

        toolbar.delegate = this

        binding.buttonResetFilter.setOnClickListener { v -> onResetClicked(v) }
        binding.buttonResetBrushBar.setOnClickListener { v -> onResetClicked(v) }
        binding.buttonResetSideBrush.setOnClickListener { v -> onResetClicked(v) }

        binding.buttonBuyFilter.setOnClickListener { v -> showBuyDialog(v) }
        binding.buttonBuyBrushBar.setOnClickListener { v -> showBuyDialog(v) }
        binding.buttonBuySideBrush.setOnClickListener { v -> showBuyDialog(v) }

        // Without a valid access token the buy buttons become INVISIBLE and keep their layout
        // space; on an overseas build this later setting replaces the earlier GONE.
        if (!UserRepository.primaryRepository.hasValidAccessToken) {
            binding.buttonBuyBrushBar.visibility = View.INVISIBLE
            binding.buttonBuyFilter.visibility = View.INVISIBLE
            binding.buttonBuySideBrush.visibility = View.INVISIBLE
        }

        // view-model
        viewModel = ViewModelProvider(this)[DeviceSupplies::class.java]

        val extra = intent
        // The device is resolved and loading starts only when the extra is present and non-null;
        // otherwise the screen keeps its default views and nothing is fetched.
        if (extra.hasExtra("INTENT.INTENT_DEVICE_ID")) {

            // store device id info
            val deviceId = extra.getStringExtra("INTENT.INTENT_DEVICE_ID")

            if (deviceId != null) {

                // store device connection
                val manager = DeviceManager.getInstance()
                // If the reference yields no DeviceController, device stays null; onResetClicked
                // then returns before any dialog, and the trial check there does not trigger.
                viewModel.deviceConnection = manager.getDeviceRefById(deviceId)
                val connection = viewModel.deviceConnection?.get() as DeviceController?
                viewModel.device = connection?.getDevice()

                // load available consumables
                loadConsumables(deviceId)
            }

        }

        // Runs whether or not a device was found, so getDeviceBitmap sees whatever state the view
        // model holds at this point.
        imageDevice.setImageBitmap(viewModel.getDeviceBitmap(this))

    }

    /**
     * Subscriptions are disposed before viewModel.release so that pending results cannot arrive
     * into a released view model; super.onDestroy runs last.
     */
    override fun onDestroy() {

        if (!disposables.isDisposed) {

            disposables.dispose()
        }

        viewModel.release()

        super.onDestroy()
    }

    /**
     * Only BACK is handled, and it closes the screen; every other action is ignored.
     */
    override fun onTitleBarAction(element: TitleBarAction) {

        when (element) {

            TitleBarAction.BACK -> {

                finish()
            }

            else -> return

        }

    }

    /**
     * Called from onCreate and again after each successful reset; each call adds a new
     * subscription to the same composite. Success goes to onConsumablesLoaded and failure to
     * onLoadError.
     */
    private fun loadConsumables(deviceId: String) {

        // results are delivered on the main thread
        val d = viewModel.getConsumable(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    onConsumablesLoaded(list)
                }, {ex ->
                    onLoadError(ex)
                })
        disposables.add(d)
    }

    /**
     * Stores the list first so the reset handlers can use it. An empty list shows a no-data alert
     * whose button closes the screen. Otherwise indices 0, 1 and 2 are read as filter, brush bar
     * and side brush, so at least three entries in that order are expected.
     */
    private fun onConsumablesLoaded(list: List<SupplyMoshi>) {

        // supply list
        viewModel.supplies = list

        // no data
        if (list.isEmpty()) {

            AppHelper.showAlert(
                    this@ConsumableItemActivity,
                    R.string.activity_consumable_status_warning_no_data) { _, _ ->

                finish()
            }
            return
        }

        // left time
        var filterMin = ((list[0].supply.duration / 3600_000).toDouble() -
                Math.ceil((list[0].supply.usageTime / 3600_000.0).toDouble()))
        // Example: duration 540,000,000 and usageTime 126,000,000 give 150 - 35 = 115 hours left.
        var brushBarMin = ((list[1].supply.duration / 3600_000).toDouble() -
                Math.ceil((list[1].supply.usageTime / 3600_000.0).toDouble()))
        var sideBrushMin = ((list[2].supply.duration / 3600_000).toDouble() -
                Math.ceil((list[2].supply.usageTime / 3600_000.0).toDouble()))

        // Overdue items are clamped to 0 hours so that they show the advice text and a low bar
        // instead of a negative count.
        if (filterMin < 0) {
            filterMin = 0.0
        }
        if (brushBarMin < 0) {
            brushBarMin = 0.0
        }
        if (sideBrushMin < 0) {
            sideBrushMin = 0.0
        }

        // total time
        val filterHour = list[0].supply.duration / (3600_000)
        val brushBarHour = list[1].supply.duration / (3600_000)
        val sideBrushHour = list[2].supply.duration / (3600_000)

        // filter
        val filterProgress = 100.toDouble() * filterMin / filterHour
        this.updateProgressBar(this.progressFilter, filterProgress.toInt())
        // The progress is exactly 0.0 only when the remaining hours were clamped or computed to 0;
        // any positive remainder, however small, still shows the hour count through the format
        // string.
        if (filterProgress != 0.0) {
            this.textTimeFilter.text = String.format(
                    getString(R.string.activity_consumable_status_text_time_remaining),
                    filterMin.toInt())
        } else {
            this.textTimeFilter.text = getString(R.string.activity_consumable_status_text_advice)
        }

        // brush
        val brushBarProgress = 100.toDouble() * brushBarMin / brushBarHour
        this.updateProgressBar(this.progressBrushBar, brushBarProgress.toInt())
        if (brushBarProgress != 0.0) {
            this.textTimeBrushBar.text = String.format(
                    getString(R.string.activity_consumable_status_text_time_remaining),
                    brushBarMin.toInt())
        } else {
            this.textTimeBrushBar.text = getString(R.string.activity_consumable_status_text_advice)
        }

        // side-brush
        val sideBrushProgress = 100.toDouble() * sideBrushMin / sideBrushHour
        this.updateProgressBar(this.progressSideBrush, sideBrushProgress.toInt())
        if (sideBrushProgress != 0.0) {
            this.textTimeSideBrush.text = String.format(
                    getString(R.string.activity_consumable_status_text_time_remaining),
                    sideBrushMin.toInt())
        } else {
            this.textTimeSideBrush.text = getString(R.string.activity_consumable_status_text_advice)
        }

        // set warning icon
        this.filterWarning.visibility = if (filterMin <= 30) {
            View.VISIBLE
        } else {
            View.GONE
        }

        this.brushBarWarning.visibility = if (brushBarMin <= 30) {
            View.VISIBLE
        } else {
            View.GONE
        }

        this.sideBrushWarning.visibility = if (sideBrushMin <= 30) {
            View.VISIBLE
        } else {
            View.GONE
        }

    }

    /**
     * ApiExceptions are mapped to an error code. Server errors show an alert and leave the screen
     * open, login errors call showLoginExpiredWarning, and FORBIDDEN picks a message whose
     * dismissal returns to the main screen. Any other code, including a null mapping, shows the
     * no-data alert that closes the screen. Timeout and network exceptions only show an alert.
     */
    private fun onLoadError(e: Throwable) {

        Logger.e("get consumables failed")

        if (e is ApiException) {
            val error = ErrorMapper.toDeviceError(e)
            val errorCode = error?.error

            when {
                errorCode == ErrorCode.SERVER_INTERNAL_ERROR
                        || errorCode == ErrorCode.SERVER_NOT_IMPLEMENTED
                        || errorCode == ErrorCode.SERVER_BAD_GETAWAY -> {

                    AppHelper.showAlert(this@ConsumableItemActivity,
                            R.string.warning_server_error)
                }

                errorCode == ErrorCode.INVALID_USER_ID
                        || errorCode == ErrorCode.INVALID_REFRESH_TOKEN
                        || errorCode == ErrorCode.NO_LOGIN_INFO -> {

                    showLoginExpiredWarning()
                }

                errorCode == ErrorCode.FORBIDDEN -> {
                    // forbidden
                    var message: Int

                    // On this branch viewModel.device is dereferenced with !!, so a device must
                    // have been stored in onCreate.
                    if (viewModel.isDeviceEnabled()) {
                        // trial enabled
                        val device = viewModel.device

                        if (device!!.isExpired()) {
                            // trial expired
                            message = R.string.activity_random_try_warning_trial_expired
                        } else {
                            // others
                            message = R.string.warning_device_owner_revoked_access_permission
                        }
                    } else {
                        // others
                        message = R.string.warning_device_owner_revoked_access_permission
                    }

                    AppHelper.showAlert(this@ConsumableItemActivity, message,
                            DialogInterface.OnClickListener { _, _ ->
                                this@ConsumableItemActivity.returnToMainScreen()
                            })

                } // forbidden

                else -> {
                    // others

                    AppHelper.showAlert(
                            this@ConsumableItemActivity,
                            R.string.activity_consumable_status_warning_no_data) { _, _ ->
                        finish()
                    }
                }
            }

        } else if (e is SocketTimeoutException) {
            // show timeout warning
            AppHelper.showAlert(this@ConsumableItemActivity, R.string.warning_network_timeout)

        } else if (e is UnknownHostException) {
            // show network error
            AppHelper.showAlert(this@ConsumableItemActivity, R.string.warning_network_error)

        } else if (e is ConnectException) {
            // show network connection timeout warning
            AppHelper.showAlert(this@ConsumableItemActivity, R.string.warning_network_timeout)

        } else {

            AppHelper.showAlert(this@ConsumableItemActivity, R.string.warning_internal_error)
        }

    }

    /**
     * Opens the link with an ACTION_VIEW intent. Any exception from parsing or from startActivity,
     * such as no app being able to handle the link, is caught and printed, so a failed purchase
     * link leaves the screen unchanged.
     */
    private fun openUrl(str: String?, activity: Activity) {

        try {
            val intent = Intent()
            intent.action = android.content.Intent.ACTION_VIEW
            val content_url = Uri.parse(str)
            intent.data = content_url
            activity.startActivity(intent)

        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    /**
     * The tapped buy button's view is captured by both option listeners, and its id tells the
     * purchase methods which item's link to use. The sheet is dismissed before the link opens.
     */
    private fun showBuyDialog(view: View) {

        val dialogView = this.layoutInflater.inflate(R.layout.dialog_pop_up_buy_consumble, null)
        val sheetDialog = BottomSheetDialog(this)

        sheetDialog.setCancelable(true)
        sheetDialog.setContentView(dialogView)

        val buyJd = dialogView.findViewById<TextView>(R.id.text_buy_jd)
        val buyTmall = dialogView.findViewById<TextView>(R.id.text_buy_tmall)

        buyJd.setOnClickListener {
            sheetDialog.dismiss()
            openJdPurchase(view.id)
        }

        buyTmall.setOnClickListener {
            sheetDialog.dismiss()
            openTmallPurchase(view.id)
        }

        sheetDialog.show()

    }

    /**
     * Checks in this order: a trial device gets a no-permission alert, a missing device id returns
     * silently, and supplies that are not yet loaded return silently. Each button maps to the same
     * index used in onConsumablesLoaded (0 filter, 1 brush bar, 2 side brush). Only the OK button
     * of the confirmation starts a reset; Cancel does nothing.
     */
    private fun onResetClicked(v: View) {

        // trial devices may not reset consumables
        if (viewModel.device?.isTrial == true) {

            AppHelper.showAlert(this,
                    R.string.activity_random_try_warning_no_operate_permission)
            return
        }

        val warningString = getString(R.string.activity_consumable_status_warning_confirm_reset)

        val deviceId = viewModel.device?.deviceId ?: return

        when (v.id) {

            R.id.button_reset_filter -> {

                // warningString is a format pattern whose placeholder receives the localized item
                // name.
                val msg = String.format(warningString, getString(R.string.activity_consumable_status_text_filter))

                // supplies is only set to a non-empty list after the empty case has closed the
                // screen, so index 0 exists whenever a loaded list is present.
                val categoryId = viewModel.supplies?.get(0)?.category?.categoryId ?: return

                AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            resetConsumable(deviceId, categoryId)
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        }.show()

            }

            R.id.button_reset_brush_bar -> {

                val msg = String.format(warningString, getString(R.string.activity_consumable_status_text_brush_bar))

                val categoryId = viewModel.supplies?.get(1)?.category?.categoryId ?: return

                AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            resetConsumable(deviceId, categoryId)
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        }.show()
            }

            R.id.button_reset_side_brush -> {

                val msg = String.format(warningString, getString(R.string.activity_consumable_status_text_side_brush))

                val categoryId = viewModel.supplies?.get(2)?.category?.categoryId ?: return

                AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            resetConsumable(deviceId, categoryId)
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        }.show()
            }

            else -> return
        }
    }

    /**
     * On success the whole list is fetched again, so the bars and texts show the values the server
     * now reports instead of being reset locally.
     */
    private fun resetConsumable(deviceId: String, categoryId: Int) {

        // results are delivered on the main thread
        val d = viewModel.queryConsumable(deviceId, categoryId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadConsumables(deviceId)
                }, { e ->
                    onResetError(e)
                })
        disposables.add(d)

    }

    /**
     * Follows the same order of checks as onLoadError, with one difference: unmatched API codes
     * show a network-error alert and keep the screen open, while onLoadError shows the no-data
     * alert and closes it.
     */
    private fun onResetError(e: Throwable) {

        Logger.e("reset consumable failed")

        if (e is ApiException) {
            val error = ErrorMapper.toDeviceError(e)
            val errorCode = error?.error

            when {
                errorCode == ErrorCode.SERVER_INTERNAL_ERROR
                        || errorCode == ErrorCode.SERVER_NOT_IMPLEMENTED
                        || errorCode == ErrorCode.SERVER_BAD_GETAWAY -> {

                    AppHelper.showAlert(this@ConsumableItemActivity,
                            R.string.warning_server_error)
                }

                else -> {
                    // the error is mapped again for the remaining cases
                    val otherCode = ErrorMapper.toDeviceError(e)?.error

                    when {
                        otherCode == ErrorCode.INVALID_USER_ID
                                || otherCode == ErrorCode.INVALID_REFRESH_TOKEN
                                || otherCode == ErrorCode.NO_LOGIN_INFO -> {

                            showLoginExpiredWarning()
                        }

                        otherCode == ErrorCode.FORBIDDEN -> {
                            // forbidden
                            var message: Int

                            // As in onLoadError, this path dereferences viewModel.device with !!
                            // and so needs the device stored in onCreate.
                            if (viewModel.isDeviceEnabled()) {
                                // trial enabled
                                val device = viewModel.device

                                message = if (device!!.isExpired()) {
                                    // trial expired
                                    R.string.activity_random_try_warning_trial_expired
                                } else {
                                    // others
                                    R.string.warning_device_owner_revoked_access_permission
                                }
                            } else {
                                // others
                                message = R.string.warning_device_owner_revoked_access_permission
                            }

                            AppHelper.showAlert(this@ConsumableItemActivity, message,
                                    DialogInterface.OnClickListener { _, _ ->
                                        this@ConsumableItemActivity.returnToMainScreen()
                                    })

                        } // forbidden

                        else -> {
                            // others
                            AppHelper.showAlert(this@ConsumableItemActivity,
                                    R.string.warning_network_error)
                        }
                    }
                }
            }

        } else if (e is SocketTimeoutException) {
            // show timeout warning
            AppHelper.showAlert(this@ConsumableItemActivity, R.string.warning_network_timeout)

        } else if (e is UnknownHostException) {
            // show network error
            AppHelper.showAlert(this@ConsumableItemActivity, R.string.warning_network_error)

        } else if (e is ConnectException) {
            // show network connection timeout warning
            AppHelper.showAlert(this@ConsumableItemActivity, R.string.warning_network_timeout)

        } else {

            AppHelper.showAlert(this@ConsumableItemActivity, R.string.warning_internal_error)
        }

    }

    /**
     * Clamps the value to 0..100 and picks a drawable. Below 0 shows 0 with the low drawable, and
     * above 100 shows 100 with the full drawable. 0 to 30 uses low, 31 to 80 uses medium, and 81
     * to 100 uses full. For example, 30 is drawn low and 31 medium. The drawable is loaded with a
     * null theme.
     */
    private fun updateProgressBar(bar: ProgressBar, progress: Int) {

        when {
            progress < 0 -> {
                bar.progress = 0
                bar.progressDrawable = bar.context.resources.getDrawable(
                        R.drawable.progress_consumable_low,
                        null)
            }

            progress > 100 -> {
                bar.progress = 100
                bar.progressDrawable = bar.context.resources.getDrawable(
                        R.drawable.progress_consumable_full,
                        null)
            }

            progress in 0..30 -> {
                bar.progress = progress
                bar.progressDrawable = bar.context.resources.getDrawable(
                        R.drawable.progress_consumable_low,
                        null)
            }

            progress in 31..80 -> {
                bar.progress = progress
                bar.progressDrawable = bar.context.resources.getDrawable(
                        R.drawable.progress_consumable_medium,
                        null)
            }

            else -> {
                bar.progress = progress
                bar.progressDrawable = bar.context.resources.getDrawable(
                        R.drawable.progress_consumable_full,
                        null)
            }
        }
    }


}// Class
