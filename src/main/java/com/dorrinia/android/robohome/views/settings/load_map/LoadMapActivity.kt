/*
 * Lets the user browse saved preset maps and cleaning-history maps for one robot, rename, save or
 * delete them, and send one to the robot as its active map. onCreate binds the MapPresetPresenter
 * to the device id from the intent and shows the pager fragment. Picking a map pushes an
 * ExploreMapFragment detail view, and the toolbar's back and right buttons act on that view.
 * Loading checks the robot state and firmware version, then asks for confirmation, calls
 * setActiveMap and runs a 15-second timeout alongside a fake progress bar, until onLoadingChanged
 * reports the result.
 */
package com.dorrinia.android.robohome.views.settings.load_map

import ai.taldabex.android.vacuum.R
import app.activity.ActivityStack
import app.activity.BaseActivity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorrinia.android.common_models.utils.ComparisonResult
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.device.DeviceActivity
import com.dorrinia.android.robohome.views.settings.DeviceSettingActivity
import alexa.AppVersionConfig
import app.ui.binding.ActivityLoadMapBinding
import app.device3.DeviceManager
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.loadmap.history.ExploreMapFragment
import app.loadmap.history.HistoryMapInteraction
import app.loadmap.history.LoadMapInteraction
import app.loadmap.history.LoadMapPagerFragment
import app.loadmap.history.LoadStatus
import app.loadmap.history.MapActionCallbacks
import app.loadmap.history.MapPresetPresenter
import app.loadmap.history.SweepListType
import logging.Logger
import app.mqtt.model.RobotStatus
import app.ui.AppHelper
import app.ui.DateUtils
import app.version.VersionComparator
import app.ui.widget.MapLoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Serves as its own toolbar delegate and as the callback target for the pager and detail
 * fragments, so every user action on this screen reaches one of the methods below.
 */
class LoadMapActivity : BaseActivity(),
    TitleBarListener,
    MapActionCallbacks,
    LoadMapInteraction,
    HistoryMapInteraction {
    /**
     * Shared presenter that holds the device reference, the preset and history lists, presetType
     * and the save, rename and delete operations.
     */
    private lateinit var viewModel: MapPresetPresenter
    private lateinit var toolbar: CenterToolbar
    /**
     * Set only while an ExploreMapFragment is pushed; the toolbar's right button reads its mapId
     * to reopen the matching bottom sheet.
     */
    private var detailFragment: ExploreMapFragment? = null
    /**
     * Owns every Rx subscription this activity starts, so onDestroy can stop pending timers and
     * network callbacks together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Counts 90 ms steps of the progress animation; each step adds 3%, and the stream stops
     * updating after 33 steps, which is 99%.
     */
    private var loadingTicks = 0
    private var loadingDialog: MapLoadingDialog? = null
    /**
     * Kept apart from disposables so a new load can cancel only the previous progress animation.
     */
    private var mapLoadDisposable: Disposable? = null
    /**
     * Kept apart so onLoadingChanged or a new load can cancel a pending 15-second failure check
     * without touching other subscriptions.
     */
    private var loadTimeoutDisposable: Disposable? = null

    //region LIFECYCLE METHOD
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLoadMapBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The ViewModelProvider instance survives configuration changes, so the view is handed
        // over as a WeakReference and this activity is not held alive by it.
        viewModel = ViewModelProvider(this)[MapPresetPresenter::class.java]
        viewModel.context = this
        viewModel.view = WeakReference(this)
        toolbar = binding.toolbar
        toolbar.delegate = this
        val intent = intent
        // Without this extra, no container is set and nothing is fetched, yet the pager fragment
        // is still shown.
        val deviceId = intent.getStringExtra("INTENT.INTENT_DEVICE_ID")
        if (deviceId != null) {
            val container = DeviceManager.getInstance().getDeviceRefById(deviceId)
            if (container != null) {
                // A null lookup leaves any container the presenter already holds, which matters
                // when the activity is recreated and the presenter survives.
                viewModel.container = container
            }
            viewModel.fetchDeviceProperty(deviceId)
            viewModel.fetchSweepHistory(deviceId)
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container_load_map, LoadMapPagerFragment())
        // The first page goes on the back stack too, but back presses never pop it: handleBack
        // finishes the activity whenever the top fragment is not a detail view.
        transaction.addToBackStack("sum")
        transaction.commit()
    }

    override fun onDestroy() {
        disposables.dispose()
        disposables.clear()
        // Releases presenter resources after the activity's own subscriptions are disposed, so no
        // callback reaches a destroyed activity through them.
        viewModel.release()
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        super.onDestroy()
    }
    //endregion
    //region HistoryMapInteraction
    override fun showPreview(mapId: String) {
        // presetType records which list the detail view came from, and onTitleBarAction reads it
        // to choose the history or the preset sheet.
        viewModel.presetType = SweepListType.HistoryType
        showHistoryBottomSheet(mapId)
    }
    //endregion
    //region LoadMapInteraction
    override fun onCancel() {
        showLoginExpiredWarning()
    }

    override fun onProgressChanged(progress: Int) {
        // Shows the integer progress through AppHelper's toast rather than updating the loading
        // dialog.
        AppHelper.showToast(this, progress)
    }

    override fun onMoreOptions(mapId: String) {
        viewModel.presetType = SweepListType.PresetType
        showPresetBottomSheet(mapId)
    }
    //endregion
    //region TITLEBAR DELEGATE
    override fun onBackPressed() {
        handleBack()
    }

    override fun onTitleBarAction(action: TitleBarAction) {
        if (action == TitleBarAction.BACK) {
            handleBack()
        }
        // The right button only opens a sheet while a detail view is open; with no detailFragment
        // the safe-call chain does nothing.
        if (action == TitleBarAction.RIGHT_BUTTON_ONE) {
            if (viewModel.presetType == SweepListType.PresetType) {
                detailFragment?.mapId?.let {
                    showPresetBottomSheet(it)
                }
            }
            else if (viewModel.presetType == SweepListType.HistoryType) {
                detailFragment?.mapId?.let { showHistoryBottomSheet(it) }
            }
        }
    }

    override fun onClose() {
        // fragments.lastOrNull() is the most recently added fragment, which is the detail view
        // whenever one is pushed.
        val oneFragment = supportFragmentManager.fragments.lastOrNull()
        if (oneFragment is ExploreMapFragment) {
            supportFragmentManager.popBackStackImmediate()
            toolbar.title = resources.getString(R.string.fragment_load_map_title)
            toolbar.setRightButtonVisibility(true)
            // Unlike handleBack, this clears detailFragment, so a later right-button tap finds no
            // map id.
            detailFragment = null
        }
    }
    //endregion
    //region METHOD
    private fun handleBack() {
        // Same top-fragment check as onClose; this path also hides the right image button that
        // onMapSelected and openMap showed.
        val oneFragment = supportFragmentManager.fragments.lastOrNull()
        if (oneFragment is ExploreMapFragment) {
            supportFragmentManager.popBackStackImmediate()
            toolbar.title = resources.getString(R.string.fragment_load_map_title)
            toolbar.setRightButtonVisibility(true)
            toolbar.setRightImage1Visibility(false)
        } else {
            finish()
        }
    }

    private fun startLoadTimeout(targetMapId: String) {
        // Restarting the timer drops any earlier pending check, so only the newest load can raise
        // the failure toast.
        loadTimeoutDisposable?.takeIf { !it.isDisposed }?.dispose()
        val disposable = Observable.timer(15L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadingDialog?.dismiss()
                // Judges the load by the target map's state in viewModel.maps rather than by the
                // dialog. A map missing from the list gives null, which is not FINISHED, so it
                // also counts as failed.
                val map = viewModel.maps.firstOrNull { it.mapId == targetMapId }
                if (map?.state != LoadStatus.FINISHED) {
                    AppHelper.showToast(this,
                        R.string.fragment_load_map_warning_failed_to_load_map
                    )
                }
            }, {
                // An error in the timer still closes the dialog so the progress view never stays
                // on screen.
                loadingDialog?.dismiss()
            })
        disposables.add(disposable)
        loadTimeoutDisposable = disposable
    }

    override fun onLoadingChanged(success: Boolean) {
        // A result arrived, so the 15-second check is cancelled first; otherwise it could dismiss
        // a later dialog or show a false failure toast.
        loadTimeoutDisposable?.takeIf { !it.isDisposed }?.dispose()
        loadingDialog?.dismiss()
        if (success) {
            val intent = Intent(this, DeviceActivity::class.java)
            // CLEAR_TOP with the extra brings back the existing DeviceActivity; the settings
            // screen under it is closed through ActivityStack, so the user lands on the device
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(
                "LOAD_MAP_SUCCESS_AND_CLEAR_MAP",
                "LOAD_MAP_SUCCESS_AND_CLEAR_MAP"
            )
            startActivity(intent)
            finish()
            ActivityStack.instance.finishActivity(DeviceSettingActivity::class.java)
        }
    }

    override fun onMapSelected(mapId: String) {
        // Maps chosen from the pager belong to the preset list, so the right button later opens
        // the preset sheet.
        viewModel.presetType = SweepListType.PresetType
        val transaction = supportFragmentManager.beginTransaction()
        // Enter and exit animations are repeated for the pop direction so going back slides the
        // detail view out the same way.
        transaction.setCustomAnimations(
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right,
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right
        )
        detailFragment = ExploreMapFragment(mapId)
        transaction.replace(R.id.fragment_container_load_map, detailFragment!!)
        transaction.addToBackStack("detail")
        val preset =
            viewModel.presetsSubject.value?.firstOrNull { it.mapId == mapId }
        preset?.mapName?.let {
            toolbar.title = it
        }
        toolbar.setRightButtonVisibility(false)
        toolbar.setRightButton1Image(R.mipmap.fragment_load_history_map_more_icon)
        toolbar.setRightImage1Visibility(true)
        // Committed after the toolbar changes; the title and buttons do not depend on the fragment
        // being attached.
        transaction.commit()
    }

    override fun openMap(mapId: String) {
        viewModel.presetType = SweepListType.HistoryType
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right,
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right
        )
        detailFragment = ExploreMapFragment(mapId)
        transaction.replace(R.id.fragment_container_load_map, detailFragment!!)
        transaction.addToBackStack("detail")
        transaction.commit()
        // History entries are matched by the explore map id inside their task result, and the
        // toolbar shows that task's creation time as the title.
        val task = viewModel.sweepHistorySubject.value?.firstOrNull {
            it.taskResult?.exploreMap?.mapId == mapId
        }
        task?.created?.let { DateUtils.formatDateTime(it, 3, 3) }?.let { toolbar.title = it }
        toolbar.setRightButtonVisibility(false)
        toolbar.setRightButton1Image(R.mipmap.fragment_load_history_map_more_icon)
        toolbar.setRightImage1Visibility(true)
    }

    override fun onRefresh() {
        AppHelper.showAlert(
            this,
            R.string.warning_device_owner_revoked_access_permission
        ) { dialog, which -> onRevokeConfirmed() }
    }

    private fun onRevokeConfirmed() {
        returnToMainScreen()
    }

    private fun showHistoryBottomSheet(mapId: String) {
        // Each call builds a fresh sheet, and each item click closes it before acting on the
        // captured mapId.
        val view = layoutInflater.inflate(R.layout.history_bottom_dialog, null)
        val bottomSheetDialog = BottomSheetDialog(this)

        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setContentView(view)

        val loadMapText = view.findViewById<TextView>(R.id.text_load_map)
        val saveToPresetText = view.findViewById<TextView>(R.id.text_save_to_preset_map)

        loadMapText.setOnClickListener { v -> onHistoryLoadClick(bottomSheetDialog, mapId, v) }
        saveToPresetText.setOnClickListener { v -> onSaveToPresetClick(bottomSheetDialog, mapId, v) }
        bottomSheetDialog.show()
    }

    private fun onHistoryLoadClick(dialog: BottomSheetDialog, mapId: String, view: View) {
        dialog.dismiss()
        // Trial devices may only view maps; every action that changes something is blocked with
        // the same toast.
        if (viewModel.device?.isTrial == true) {
            AppHelper.showToast(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        loadMap(mapId)
    }

    private fun onSaveToPresetClick(dialog: BottomSheetDialog, mapId: String, view: View) {
        dialog.dismiss()
        if (viewModel.device?.isTrial == true) {
            AppHelper.showToast(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        // The count caps presets at six: with six saved, a seventh save is refused before the name
        // dialog opens.
        if (viewModel.presetCount >= 6) {
            AppHelper.showToast(this, R.string.fragment_load_map_warning_save_map_full)
            return
        }
        // Already saved maps are refused with a toast, so no duplicate preset is created.
        if (!viewModel.isFavourite(mapId)) {
            showSaveToPresetDialog(mapId)
        } else {
            AppHelper.showToast(this, R.string.fragment_load_map_warning_map_already_saved)
        }
    }

    private fun showSaveToPresetDialog(mapId: String) {
        val deviceId = viewModel.device?.deviceId
        // Without a device id there is nothing to save under, so the dialog is not shown at all.
        if (deviceId == null) {
            AppHelper.showToast(this, R.string.warning_internal_error)
            return
        }
        val view = layoutInflater.inflate(R.layout.dialog_change_name, null)
        val inputName =
            view.findViewById<EditText>(R.id.input_name)
        inputName.requestFocus()

        fun handleMapName(mapName: String) {
            // isBlank also covers the empty string, so a name like "   " is refused here.
            if (mapName.isEmpty() || mapName.isBlank()) {
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.fragment_load_map_warning_change_preset_map_name_not_empty)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .show()
                return
            }
            // Limit is 20 characters: a 20-character name passes, a 21-character one gets the
            // warning and nothing is saved.
            if (mapName.length > 20) {
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.fragment_load_map_warning_preset_map_length_limit)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .show()
                return
            }
            val response =
                viewModel.savePresetMap(mapId, deviceId, mapName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            Logger.info("save preset map success")
                            val fragment =
                                supportFragmentManager.fragments.lastOrNull()
                            // After a successful save from a detail view, the user is taken back
                            // to the list, which pops the detail fragment.
                            if (fragment is ExploreMapFragment) {
                                handleBack()
                            }
                        },
                        {
                            Logger.error("save preset map failed")
                        })
            // Added to disposables so the result callback is dropped if the activity is destroyed
            // first.
            disposables.add(response)
        }

        // The dialog is not cancelable, so it closes only through OK or Cancel; OK validates and
        // then closes, and a rejected name must be entered again from the sheet.
        val renameDialog = AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.fragment_load_map_button_save_map)
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ -> handleMapName(inputName.text.toString()) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> }
            .create()
        inputName.hint =
            resources.getString(R.string.fragment_load_map_text_default_saved_map_name)
        val currentName =
            resources.getString(R.string.fragment_load_map_text_default_saved_map_name)
        inputName.setText(currentName)
        // Puts the cursor at the end of the prefilled default name so typing adds to it.
        inputName.setSelection(currentName.length)
        // The keyboard is opened once the dialog is shown and closed on any dismissal, so it never
        // outlives the dialog.
        renameDialog.setOnShowListener {
            AppHelper.showKeyboardDelayed(
                this,
                inputName
            )
        }
        renameDialog.setOnDismissListener {
            AppHelper.hideKeyboard(
                this,
                inputName
            )
        }
        renameDialog.show()
    }

    private fun showPresetBottomSheet(mapId: String) {
        val view = layoutInflater.inflate(R.layout.preset_bottom_dialog, null)
        val bottomSheetDialog = BottomSheetDialog(this)

        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setContentView(view)

        val modifyNameText = view.findViewById<TextView>(R.id.text_modify_map_name)
        val loadMapText = view.findViewById<TextView>(R.id.text_load_map)
        val deleteMapText = view.findViewById<TextView>(R.id.text_delete_map)
        // Each sheet action receives the same dialog and mapId, closes the sheet first and then
        // runs its own checks.
        modifyNameText.setOnClickListener { v -> onModifyNameClick(bottomSheetDialog, mapId, v) }
        loadMapText.setOnClickListener { v -> onPresetLoadClick(bottomSheetDialog, mapId, v) }
        deleteMapText.setOnClickListener { v -> onDeletePresetClick(bottomSheetDialog, mapId, v) }
        bottomSheetDialog.show()
    }

    private fun onModifyNameClick(dialog: BottomSheetDialog, mapId: String, view: View) {
        dialog.dismiss()
        if (viewModel.device?.isTrial == true) {
            AppHelper.showToast(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        showRenameDialog(mapId)
    }

    private fun onPresetLoadClick(dialog: BottomSheetDialog, mapId: String, view: View) {
        dialog.dismiss()
        if (viewModel.device?.isTrial == true) {
            AppHelper.showToast(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        loadMap(mapId)
    }

    private fun onDeletePresetClick(dialog: BottomSheetDialog, mapId: String, view: View) {
        dialog.dismiss()
        // This path checks the device id before the trial flag, so a missing id shows the
        // internal-error toast even on a trial device.
        val deviceId = viewModel.device?.deviceId
        if (deviceId == null) {
            AppHelper.showToast(this, R.string.warning_internal_error)
            return
        }
        if (viewModel.device?.isTrial == true) {
            AppHelper.showToast(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        // Deletion needs a second confirmation; the cancel handler is empty, so declining simply
        // closes the dialog.
        AppHelper.showOkDialog(
            this, R.string.fragment_load_map_warning_confirm_delete_saved_map,
            { dialog, which -> onDeleteMapConfirmed(deviceId, mapId) }
        ) { dialog, which -> }
    }

    private fun onDeleteMapConfirmed(deviceId: String, mapId: String) {
        // Removal goes entirely through the presenter; this activity updates no views or fragments
        // afterwards.
        viewModel.removeFavourite(deviceId, mapId)
    }

    private fun showRenameDialog(mapId: String) {
        val deviceId = viewModel.device?.deviceId
        if (deviceId == null) {
            AppHelper.showToast(this, R.string.warning_internal_error)
            return
        }
        // The preset must be in the cached list, since its current name fills the input and its
        // mapId is the one renamed.
        val preset =
            viewModel.presetsSubject.value?.firstOrNull { it.mapId == mapId }
        if (preset == null) {
            AppHelper.showToast(this, R.string.warning_internal_error)
            return
        }
        val view = layoutInflater.inflate(R.layout.dialog_change_name, null)
        val inputName =
            view.findViewById<EditText>(R.id.input_name)
        inputName.requestFocus()

        fun handleMapName(mapName: String) {
            if (mapName.isEmpty() || mapName.isBlank()) {
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.fragment_load_map_warning_change_preset_map_name_not_empty)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .show()
                return
            }
            if (mapName.length > 20) {
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.fragment_load_map_warning_preset_map_length_limit)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .show()
                return
            }
            val response =
                viewModel.updateDeviceProperty(preset.mapId, deviceId, mapName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onSuccess = {
                            Logger.info("update device property success")
                            val fragment =
                                supportFragmentManager.fragments.lastOrNull()
                            if (fragment is ExploreMapFragment) {
                                // The title is updated only while the detail view is on screen;
                                // the list is left to the presenter.
                                toolbar.title = mapName
                            }
                        },
                        onError = { Logger.error("update device property failed") })

            disposables.add(response)
        }

        val renameAlert = AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.fragment_load_map_text_set_map_name)
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ -> handleMapName(inputName.text.toString()) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> }
            .create()
        // Both the hint and the text start as the current name, with the cursor put after its last
        // character.
        inputName.hint = preset.mapName ?: ""
        inputName.setText(preset.mapName ?: "")
        preset.mapName?.length?.let { inputName.setSelection(it) }
        renameAlert.setOnShowListener { dialog ->
            AppHelper.showKeyboardDelayed(
                this,
                inputName
            )
        }
        renameAlert.setOnDismissListener { AppHelper.hideKeyboard(this, inputName) }
        renameAlert.show()
    }

    private fun loadMap(mapId: String) {
        // Reads the robot's current status from the presenter's device reference; a missing device
        // or status leads to the else branch.
        val state = this.viewModel.container?.get()?.getStateSubject()?.value
        when (state) {
            // Only these ten idle, charging or paused states allow loading a map; every other
            // state, including null, shows the wrong-status toast.
            RobotStatus.IDLE,
            RobotStatus.CHARGING,
            RobotStatus.BATTERY_FULL,
            RobotStatus.CHARGING_FOR_SWEEP,
            RobotStatus.SWEEPING_PAUSED,
            RobotStatus.SWEEP_SPOT_PAUSED,
            RobotStatus.BACK_HOME_PAUSED,
            RobotStatus.REGION_SWEEP_PAUSED,
            RobotStatus.SMART_SWEEP_PAUSE,
            RobotStatus.DRAWING_SWEEP_PAUSED -> {
                // The device firmware must be at least the version required by the app
                val currentFirmwareVersion = viewModel.container?.get()?.getDeviceState()?.currentFirmwareVersion ?: ""
                // The firmware version is compared with the storeUrl value of AppVersionConfig.
                val serverVersion = AppVersionConfig.instance.storeUrl ?: ""
                val result = VersionComparator.compare(currentFirmwareVersion, serverVersion)
                // Only a SAME or DESCENDING comparison result offers the load confirmation; any
                // other result shows the firmware-required toast.
                if (result == ComparisonResult.SAME || result == ComparisonResult.DESCENDING) {
                    AppHelper.showOkDialog(
                        this, R.string.fragment_load_map_warning_load_map_confirm,
                        { dialog, which -> onLoadMapConfirmed(mapId) }
                    ) { dialog, which -> }
                } else {
                    AppHelper.showToast(this, R.string.fragment_load_map_warning_firmware_require)
                }
            }
            else ->  {
                AppHelper.showToast(
                    this,
                    R.string.fragment_load_map_warning_wrong_device_status_unable_load_map
                )
            }
        }
    }

    private fun onLoadMapConfirmed(mapId: String) {
        // Any earlier loading dialog is closed before a new one is built, so two progress dialogs
        // never stack.
        loadingDialog?.dismiss()
        val message = resources.getString(R.string.activity_device_warning_loading_map)
        loadingDialog = MapLoadingDialog.Builder(this)
            .setContent(message)
            .setProgress(0)
            .build()
        val deviceRef = viewModel.container
        val device = deviceRef?.get()
        // Sends the map to the robot; the outcome arrives later through onLoadingChanged or is
        // judged by the 15-second timeout.
        device?.setActiveMap(mapId)
        // The order is timeout, tick reset, then progress timer, so the animation restarts from
        // zero for every new load.
        startLoadTimeout(mapId)
        resetLoadingTicks()
        startProgressTimer()
    }

    private fun startProgressTimer() {
        // Stops any previous animation so two intervals never raise the ticks together.
        mapLoadDisposable?.takeIf { !it.isDisposed }?.dispose()
        val disposable: Disposable = Observable.interval(
            90L,
            TimeUnit.MILLISECONDS,
            Schedulers.computation()
        )
            .filter {
                loadingTicks < 33
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    loadingTicks += 1
                    // Example: after 10 ticks, about 900 ms, the dialog shows 30% and the text
                    // gets "(30%)" appended; after 33 ticks, about 3 seconds, it shows 99%.
                    loadingDialog?.setProgress(3 * loadingTicks)
                    loadingDialog?.setDescription(
                        "${resources.getString(R.string.activity_device_warning_loading_map)}(${3 * loadingTicks}%)",
                    )
                },
                {
                    loadingDialog?.dismiss()
                }
            )
        disposables.add(disposable)
        mapLoadDisposable = disposable
    }

    /**
     * WHEN USER CONFIRM THE ALERT DIALOG,
     * THE TICK WILL BE SET TO ZERO
     */
    private fun resetLoadingTicks() {
        // The reset goes through the main-thread scheduler, the same thread where the progress
        // subscriber raises the count.
        val disposable: Disposable = Observable.just(0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { loadingTicks = 0 })
        disposables.add(disposable)
    }
    //endregion
}
