/*
 * Drives the device screen of a robot vacuum: it binds one device by id, connects the map view and
 * control widgets to a DevicePresenter, and moves between a normal view and several map edit
 * modes. The mode is held both in editMode and in the image control panel's controlMode, and most
 * callbacks branch on them. Most entry points first read the robot status from the presenter and
 * warn on states that refuse the action; accepted actions call the presenter or the device
 * controller. Rx results return on the main thread into disposables, which onDestroy disposes;
 * onCreate binds everything first, and onStart adds map layers, widget delegates and a redraw
 * ticker.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.graphics.BitmapFactory
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.appcompat.app.AlertDialog
import app.activity.BaseActivity
import app.context.UserRepository
import io.reactivex.Single
import app.guide.GuideStepListener
import app.map.ActivityCallbackA
import app.map.ActivityCallbackD
import app.map.ActivityCallbackE
import app.map.ActivityCallbackF
import app.map.ActivityCallbackH
import app.map.ActivityCallbackJ
import app.map.ActivityCallbackL
import app.map.ActivityCallbackR
import app.map.ActivityCallbackT
import app.map.ConfirmCallback
import app.map.DeviceListener
import app.map.DevicePresenter
import app.map.MapChangeListener
import app.map.MapEditMode
import app.map.VacuumImageControlMode
import app.map.MapTouchListener
import app.map2.Line
import app.map2.Pose
import app.mqtt.model.FanMode
import app.mqtt.model.RobotStatus
import app.mqtt.model.SweepDirection
import app.ui.AppHelper
import app.ui.widget.TitleBarListener
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapToolMode
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.device.manual_control.ManualControlActivity
import com.dorrinia.android.robohome.views.guide.GuideWidget
import com.dorrinia.android.robohome.views.settings.firmware_update.FirmwareUpdateActivity
import app.robot.BuildFlavor
import app.ui.binding.SetNameDialogBinding
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import app.mqtt.model.RegionType
import app.ui.widget.LoadingDialog
import app.ui.widget.MapLoadingDialog
import android.graphics.Bitmap
import android.graphics.RectF
import app.map2.PointF
import com.dorrinia.android.robohome.views.controls.map_view.TrackDisplayState
import java.util.ArrayList
import kotlin.math.PI
import android.annotation.SuppressLint
import com.dorrinia.android.common_models.moshi.MapVirtualWallMoshi
import kotlin.math.min
import app.mqtt.model.RegionMqttModel
import app.device3.DeviceController
import alexa.GuideSettings
import app.version.VersionComparator
import alexa.AppVersionConfig
import com.dorrinia.android.common_models.utils.ComparisonResult
import com.dorrinia.android.robohome.views.controls.map_view.EditMode
import app.map2.MapPoint
import app.map.PartitionAreaMode
import app.mqtt.model.FanSpeed
import android.widget.Toast
import app.mqtt.model.SmartAreaData
import alexa.BitmapDecoder
import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.dorrinia.android.robohome.views.controls.map_view.MapDisplayMode
import app.device3.SumecModel
import retrofit2.HttpException
import timber.log.Timber
import java.net.ConnectException
import alexa.ErrorMapper
import alexa.MapRenderer
import alexa.UnitConverter
import app.activity.ExtraStore
import app.ui.widget.TitleBarAction
import com.dorrinia.android.robohome.views.settings.DeviceSettingActivity
import com.dorrinia.android.robohome.views.share.ShareActivity
import app.mqtt.model.SweepType
import app.device3.DeviceType
import alexa.errorHandler
import alexa.hasOnlyAllowedCharacters
import app.error.ErrorCode
import app.error.ApiException
import app.account.AccountManager
import app.ui.binding.DeviceBinding
import com.dorrinia.android.robohome.views.controls.map_view.MapEditMode as MapGestureMode

/**
 * The activity implements the listener interfaces of its widgets, the map view and the presenter.
 * onStart hands each widget a WeakReference to this activity as its delegate, and onCreate gives
 * the presenter WeakReferences through setControllerRef and setMapViewRef. Widget taps and
 * presenter updates therefore arrive as the override methods below, and none of those references
 * keeps the activity alive.
 */
class DeviceActivity : BaseActivity(), TitleBarListener, ActivityCallbackJ, ActivityCallbackD,
        ActivityCallbackH, ActivityCallbackR, ActivityCallbackT, MapViewCallbacks, ActivityCallbackA,
        ConfirmCallback, MapTouchListener, ActivityCallbackL, EditListener, View.OnClickListener,
        MapChangeListener, DeviceListener.DeviceMenuCallback, ActivityCallbackF,
        ActivityCallbackE, GuideStepListener {
    /**
     * Slides a view out downward: Y moves from 0 to 1 of the view's own height while X stays put.
     * Callers start it and then set the view INVISIBLE, so the panel animates off screen and does
     * not take touches once hidden. onCreate sets its duration to 200 ms.
     */
    val hideAnimation: TranslateAnimation =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
    /**
     * Holds the pending 90-second map refresh timer created by the state subscription in onCreate.
     * Each qualifying state disposes the previous timer before storing the new one, and any other
     * state disposes it, so at most one refresh is waiting at a time.
     */
    var subscription: Disposable? = null
    /**
     * Obtained in onCreate from ViewModelProvider, so it survives configuration changes; any
     * method that reads it before onCreate finishes would throw, since the property is lateinit.
     */
    lateinit var viewModel: DevicePresenter

    /**
     * The favorite-map list dialog built by DeviceListener.Builder in onClick and onStepSelected.
     * onClearMapClicked and confirmLoadMap dismiss it first, so their own dialogs are not stacked
     * on top of the list.
     */
    var alertDialog: DeviceListener? = null
    /**
     * The current map edit mode; NONE means the normal view. The entry methods such as
     * onSpotClean, onForbidEdit, onRegionSweep, onVirtualWall, onDrawingSweep, onSmartPartition
     * and onManualControl set it, and onOkClick and restoreNormalMode put it back to NONE.
     * onOkClick, onAddClick, onEditClick and the naming dialogs branch on it, so a new mode needs
     * a case in each of them.
     */
    var editMode: MapEditMode = MapEditMode.NONE

    lateinit var mapView: MapView

    /**
     * These lateinit widgets are bound from DeviceBinding in onCreate. Only some methods check
     * isInitialized before use; the rest assume onCreate has run and would throw an
     * UninitializedPropertyAccessException otherwise.
     */
    lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    lateinit var widgetVacuumOperation: VacuumOperationWidget
    lateinit var widgetVacuumMopMode: VacuumMopModeWidget
    lateinit var widgetFanMode: VacuumFanModeWidget
    lateinit var widgetSweepDirection: VacuumSweepDirectionWidget
    lateinit var widgetMoreFunction: VacuumMoreFuncWidget
    lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    lateinit var widgetVacuumSmartPartitionAreaConfig: VacuumSmartPartitionAreaConfigWidget

    lateinit var toolbar: CenterToolbar
    lateinit var guideWidget: GuideWidget
    lateinit var headerImage: ImageView
    lateinit var widgetDeviceState: DeviceStateWidget
    lateinit var deviceDisinfectionWidget: DeviceDisinfectionWidget
    lateinit var imageLoadMap: ImageView
    lateinit var widgetSdpOperation: SDPOperationWidget
    lateinit var widgetManualControlWidget: VacuumManualControlWidget

    lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget
    lateinit var widgetVacuumInfo: VacuumInformationWidget
    /**
     * Collects almost every subscription made here so that onDestroy can dispose them together.
     * After onDestroy has disposed it, RxJava's CompositeDisposable disposes anything added later
     * straight away instead of keeping it.
     */
    val disposables = CompositeDisposable()
    /**
     * The LoadingDialog of the latest operation. Most operations dismiss the previous one before
     * building a new one, so only one spinner is tracked; a few operations keep their dialog in a
     * local instead.
     */
    var dialog: LoadingDialog? = null
    /**
     * Timeout of the current map switch, started by startMapLoadTimeout; a new switch disposes the
     * old timer before starting its own.
     */
    var mapLoadDisposable: Disposable? = null
    /**
     * The progress ticker of the current map switch; startLoadingCountdown disposes any running
     * one before it starts a new one.
     */
    var countdownDisposable: Disposable? = null
    /**
     * Count of 90 ms ticks during a map switch. The dialog shows loadingTicks * 3 percent, and
     * takeWhile stops emitting once the count reaches 33, so the shown progress tops out at 99
     * percent.
     */
    var loadingTicks: Int = 0
    /**
     * The progress dialog shown while the device switches maps; onMapSelected replaces it, and the
     * countdown and the timeout dismiss it.
     */
    var loadingDialog: MapLoadingDialog? = null
    /**
     * Slides a view in from below: Y moves from one own height down back to 0. onMoreFunc plays it
     * when the more-function panel becomes visible; onCreate sets a 200 ms duration.
     */
    var slideInAnimation: TranslateAnimation =
        TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
            Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0F)
    /**
     * Lets setSelectionRect run its one-off auto scale. onResume sets it to true and
     * setSelectionRect clears it after the first non-null rectangle, so the scale is recomputed
     * once per resume.
     */
    var animationEnabled: Boolean = true
    /**
     * onResume disposes this subscription whenever the presenter reports that cleaning is not
     * allowed.
     */
    var mapSubscription: Disposable? = null
    /**
     * Set on the first onStart that gets past the map data checks, so the per-device delegate and
     * visibility setup in onStart runs once per activity instance.
     */
    var mapReady = false
    /**
     * The 50 ms redraw ticker from onStart. onStop removes it from disposables, and
     * CompositeDisposable.remove also disposes it, so the map only animates while the activity is
     * started.
     */
    var taskHandle: Disposable? = null

    companion object {
        /**
         * Positive action of the smart partition rename dialog built in showRenameAreaDialog.
         * Checks run in order: empty or blank, more than 20 characters, then characters rejected
         * by hasOnlyAllowedCharacters; the first failure shows its toast and keeps the old name. A
         * 7-character name such as "Kitchen" passes and becomes the selected area's name, while a
         * 21-character name gets the invalid-name toast. Unlike showRegionNameDialog, it does not
         * check that the name is unused on the map.
         */
        private fun onRegionNameEntered(field: EditText, activity: DeviceActivity, dialog: DialogInterface, i: Int) {
            val name = field.text.toString()
            if (name.length == 0 || name.isBlank()) {
                AppHelper.showToast(activity, R.string.activity_device_warning_region_name_empty)
            } else if (name.length > 20) {
                AppHelper.showToast(activity, R.string.activity_device_warning_region_name_invalid)
            } else if (!name.hasOnlyAllowedCharacters()) {
                AppHelper.showToast(activity, R.string.activity_device_warning_region_name_character_limit)
            } else {
                activity.mapView.setSelectedAreaName(name)
            }
        }

        /**
         * Used as the rename dialog's show listener, so the keyboard is requested only once the
         * dialog window exists.
         */
        private fun focusRegionNameInput(activity: DeviceActivity, field: EditText, dialog: DialogInterface) {
            AppHelper.showKeyboardDelayed(activity, field)
        }

        /**
         * "Ignore" button of the mop no-go notice in onForbidEdit. It records the notice as shown,
         * the same call the OK button makes in onMopForbiddenConfirmed, so both answers keep
         * shouldShowMopForbiddenWarning from reopening it; the AlertDialog button closes the
         * dialog on its own.
         */
        private fun onNegativeClicked(dialog: DialogInterface, i: Int) {
            val settings = GuideSettings.instance
            settings.markMopForbiddenWarningShown()
        }

        /**
         * OK button of the clear-map confirmation from onClearMapClicked; the work itself is left
         * to the presenter's refreshMapLayers.
         */
        private fun onDiscardConfirmed(activity: DeviceActivity, dialog: DialogInterface, i: Int) {
            activity.viewModel.refreshMapLayers()
        }

        /**
         * Runs on the UI thread through clearSelection. It returns without change when the device
         * reference, controller, device state or smartSweeping list is missing, or when the list
         * is empty. Otherwise it first empties the map's smart area counts, then stops there while
         * an edit mode is open or the robot is neither smart sweeping nor paused in a smart sweep.
         * Example: robot in SMART_SWEEP, editMode NONE, panel in NONE, the list is put back on the
         * map; robot IDLE, the counts stay empty.
         */
        private fun refreshMapRegions(activity: DeviceActivity) {
            val ref = activity.viewModel.getDeviceRef()
            if (ref == null) return
            val controller = ref.get() as DeviceController? ?: return
            val deviceState = controller.deviceState ?: return
            val list = deviceState.smartSweeping ?: return
            if (list.size == 0) return
            activity.mapView.setSmartAreaCounts(hashMapOf())
            if (activity.editMode != MapEditMode.NONE) return

            // current robot status, read from the device's status subject
            val status = (activity.viewModel.getDeviceRef()?.get() as DeviceController?)?.stateSubject?.value
            if (status != RobotStatus.SMART_SWEEP_PAUSE &&
                (activity.viewModel.getDeviceRef()?.get() as DeviceController?)?.stateSubject?.value != RobotStatus.SMART_SWEEP
            ) {
                return
            }

            // Inside any smart partition panel mode the counts are left empty, so they do not
            // overlay the partition editor.
            if (!activity.inPartitionPanel()) activity.mapView.setSmartAreaCounts(list)
        }

        /**
         * Hides the more-function panel, refreshes the operation buttons to match, then asks the
         * presenter to pause the sweep; onHideMoreFunctionConfirmed wraps it as a dialog callback.
         */
        private fun hideMoreFunctionAndReset(activity: DeviceActivity) {
            activity.widgetMoreFunction.visibility = View.INVISIBLE
            activity.widgetVacuumOperation.refreshButtonState()
            activity.viewModel.pauseSweep()
        }

        /**
         * Reached through setViewport on the UI thread. The scale is recomputed after the zoom so
         * it reflects the new field.
         */
        private fun showFieldOnMap(activity: DeviceActivity, field: RectF) {
            activity.mapView.zoomLayerToField(field)
            activity.mapView.updateMapScale()
        }

        /**
         * Highlights the given regions on the map; setZones calls it on the UI thread.
         */
        private fun showRegionsOnMap(activity: DeviceActivity, list: List<RegionMqttModel>) {
            activity.mapView.setRegionsHighlight(list)
        }

        /**
         * Opens the firmware update screen. The device id is taken from reference, controller and
         * device in turn; if any of them is null the id stays null, and the extra is still put
         * with a null value under the same key string as INTENT_DEVICE_ID. Used by dialogs in
         * onMoreFunctionClicked, onAutoExplore, onResume and notifyDirectionChanged.
         */
        private fun openFirmwareUpdate(activity: DeviceActivity, dialog: DialogInterface, i: Int) {
            val intent = Intent(activity, FirmwareUpdateActivity::class.java)
            val ref = activity.viewModel.getDeviceRef()
            var id: String? = null
            if (ref != null) {
                val controller = ref.get() as DeviceController?
                if (controller != null) {
                    val model = controller.getDevice()
                    if (model != null) {
                        id = model.deviceId
                    }
                }
            }
            intent.putExtra("INTENT.INTENT_DEVICE_ID", id)
            activity.startActivity(intent)
        }

        /**
         * Draws the given virtual wall lines; setVirtualWalls calls it on the UI thread.
         */
        private fun showWallsOnMap(activity: DeviceActivity, list: ArrayList<Line>) {
            activity.mapView.setVirtualWalls(list)
        }

        private fun onHideMoreFunctionConfirmed(activity: DeviceActivity, dialog: DialogInterface, i: Int) {
            hideMoreFunctionAndReset(activity)
        }
        /**
         * Request code of DeviceSettingActivity, which onTitleBarAction starts with the literal 1;
         * onActivityResult reads a clear-map flag from its result.
         */
        const val RC_CLEAR_MAP = 1

        /**
         * Request code of the image picker started by onUploadPictureClick with the literal 2;
         * onActivityResult decodes the chosen picture under it.
         */
        const val RC_OPEN_GALLERY = 2
        /**
         * Extra and saved-state key for the device id: onCreate reads it from the intent or the
         * saved bundle, and onSaveInstanceState writes it back.
         */
        private const val INTENT_DEVICE_ID = "INTENT.INTENT_DEVICE_ID"

        /**
         * Intent extra that onNewIntent looks for; when present, resetToIdle refreshes the map
         * views.
         */
        private const val LOAD_MAP_SUCCESS_AND_CLEAR_MAP = "LOAD_MAP_SUCCESS_AND_CLEAR_MAP"
    }

    /**
     * Called by the map view when smart area editing opens or closes. Opening shows the label
     * panel with the selected area's fan and mop settings, using NORMAL when the area has none;
     * closing returns to the area choose panel. Both paths then hide the area config widget and
     * show the confirm bar, so the two never share the screen.
     */
    override fun onEditModeChanged(open: Boolean) {

        if (open) {
            widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION_AREA_LABEL)
            val selectFanMode = mapView.selectedAreaFanMode ?: FanMode.NORMAL
            val selectMopMode = mapView.selectedAreaMopMode ?: FanSpeed.NORMAL
            widgetVacuumImageControlPanel.setSmartAreaFanMode(selectFanMode)
            widgetVacuumImageControlPanel.setSmartAreaMopMode(selectMopMode)

        } else {
            widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION_AREA_CHOOSE)

        }
        widgetVacuumSmartPartitionAreaConfig.setVisibility(View.GONE)
        widgetOperationConfirm.setVisibility(View.VISIBLE)


    }

    /**
     * A null pose is ignored; otherwise the map update is posted with runOnUiThread because it
     * changes the map view.
     */
    override fun setRobotPose(pose: Pose?) {
        pose ?: return
        runOnUiThread { updateRobotPose(this, pose) }
    }

    /**
     * Sets the recalculation mode first because applyControlModeChange branches on the panel's
     * current controlMode.
     */
    override fun onSmartPartitionRecalcClick() {

        widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION_RECLAC)
        applyControlModeChange()

    }

    /**
     * A null dock pose is ignored; otherwise the map update is posted with runOnUiThread.
     */
    override fun setChargerPose(dock: Pose?) {
        dock ?: return
        runOnUiThread { updateDockPose(dock) }
    }

    override fun setVirtualWalls(walls: ArrayList<Line>) {
        runOnUiThread { showWallsOnMap(this, walls) }

    }

    /**
     * Maps the mop level to its icon and hands the same decoded bitmap to both the panel and the
     * map. Values without an icon of their own fall back to the normal icon.
     */
    override fun updateFanSpeed(mode: FanSpeed) {
        widgetVacuumMopMode.setMopMode(mode)
        val bitmap = when (mode) {
            FanSpeed.NONE -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_none)
            FanSpeed.NORMAL -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_normal)
            FanSpeed.SLOW -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_slow)
            FanSpeed.FAST -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_fast)
            FanSpeed.MAX -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_max)
            else -> {
                BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_normal)
            }

        }
        widgetVacuumImageControlPanel.setMopMode(bitmap)
        mapView.setMopMode(bitmap)
    }

    /**
     * Applies only to the selected smart area, not to the device; onMopModeSelected routes here
     * while the area config widget is visible. It hides the config and shows the confirm bar
     * again, undoing onSmartPartitionAreaMopModeClick.
     */
    fun onSmartAreaMopModeChanged(mode: FanSpeed) {//智能分区的拖布模式
        mapView.setSelectedAreaMopMode(mode)
        widgetVacuumImageControlPanel.setSmartAreaMopMode(mode)
        widgetVacuumSmartPartitionAreaConfig.setVisibility(View.GONE)
        widgetOperationConfirm.setVisibility(View.VISIBLE)
    }

    /**
     * Mirrors the direction reported by the device on the widget; the user-side change goes
     * through notifyDirectionChanged.
     */
    override fun updateSweepDirection(direction: SweepDirection) {
        widgetSweepDirection.setSweepDirection(direction)
    }

    /**
     * Closes the fan and mop popups and the more-function panel and resets the more icon, leaving
     * the sweep direction popup alone. onMopSettingRequested and onFanModeSettingClick follow the
     * same pattern, each closing the popups other than its own.
     */
    override fun resumeSweepDirection() {
        widgetFanMode.setSettingVisibility(false)
        widgetVacuumMopMode.setSettingVisibility(false)
        if (widgetMoreFunction.getVisibility() == View.VISIBLE) {
            widgetMoreFunction.startAnimation(hideAnimation)
            widgetMoreFunction.setVisibility(View.INVISIBLE)
        }
        widgetVacuumOperation.setMoreFuncImageResource(R.mipmap.activity_device_more_func)
    }

    override fun onMopSettingRequested() {
        widgetFanMode.setSettingVisibility(false)
        widgetSweepDirection.setSettingVisibility(false)
        if (widgetMoreFunction.getVisibility() == View.VISIBLE) {
            widgetMoreFunction.startAnimation(hideAnimation)
            widgetMoreFunction.setVisibility(View.INVISIBLE)
        }
        widgetVacuumOperation.setMoreFuncImageResource(R.mipmap.activity_device_more_func)
    }

    /**
     * When the presenter reports the feature is unsupported, an owner gets a dialog whose OK opens
     * the firmware update screen, and anyone else gets a notice only. Ownership is tested with ==
     * true, so a missing device counts as not owner. When supported, the panel is hidden, buttons
     * refreshed and the sweep resumed.
     */
    fun onMoreFunctionClicked() {
        if (!viewModel.isMoreFunctionSupported()) {
            val owner = viewModel.getDeviceRef()?.get()?.isOwner() == true
            val activity = this
            if (owner) {
                AlertDialog.Builder(this)
                        .setMessage(R.string.warning_firmware_update_owner)
                        .setNegativeButton(android.R.string.cancel) { di, i -> onFirmwareUpdateCancelled(di, i) }
                        .setPositiveButton(android.R.string.ok) {
                            di, i ->
                            openFirmwareUpdate(
                                    activity = activity,
                                    dialog = di,
                                    i = i
                            )
                        }
                        .show()
            } else {
                AlertDialog.Builder(this)
                        .setMessage(R.string.warning_firmware_update_user)
                        .setPositiveButton(android.R.string.ok) { di, i -> onFirmwareUpdateNoticeAcknowledged(di, i) }
                        .show()
            }
        } else {
            widgetMoreFunction.setVisibility(View.INVISIBLE)
            widgetVacuumOperation.refreshButtonState()
            viewModel.resumeSweep()
        }
    }

    /**
     * Checks run in order: view-only devices get the no-permission alert; a disconnected
     * controller still below its retry limit gets the connection error; a null status returns
     * silently; OFFLINE, CONNECTING, SPEECH_UPDATING and FIRMWARE_UPDATING each get their own
     * alert. Then action selects the command: 0 target point, 1 goal point, 2 room point, both
     * passing checked, and 3 spot target. Other action codes do nothing. steer forwards its
     * arguments here.
     */
    override fun onDirectionTouch(action: Int, x: Double, y: Double, checked: Boolean) {
        if (viewModel.getDeviceRef()?.get()?.getDevice()?.isViewOnly() == true) {
            AppHelper.showAlert(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        viewModel.getDeviceRef()?.get()?.let {
            // A disconnected controller that has reached its retry limit is let through to the
            // status checks below.
            if (!it.isConnected() && !it.isRetryLimitReached()) {
                AppHelper.showAlert(this, R.string.warning_mqtt_connection_error)
                return
            }
        }
        val state = viewModel.getDeviceStateSubjectRef().value ?: return
        when (state) {
            RobotStatus.OFFLINE, RobotStatus.CONNECTING -> {
                AppHelper.showAlert(this, R.string.activity_device_warning_device_offline_operation_not_execute)
                return
            }
            RobotStatus.SPEECH_UPDATING -> {
                AppHelper.showAlert(this, R.string.activity_device_voice_warning_operate_denied)
                return
            }
            RobotStatus.FIRMWARE_UPDATING -> {
                AppHelper.showAlert(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
                return
            }
            else -> {
                when (action) {
                    0 -> {
                        viewModel.getDeviceRef()?.get()?.setTargetPoint(x, y)
                    }
                    1 -> {
                        if (checked) {
                            viewModel.getDeviceRef()?.get()?.setGoalPoint(x, y, true)
                        } else {
                            viewModel.getDeviceRef()?.get()?.setGoalPoint(x, y, false)
                        }

                    }
                    2 -> {
                        if (checked) {
                            viewModel.getDeviceRef()?.get()?.setRoomPoint(x, y, true)
                        } else {
                            viewModel.getDeviceRef()?.get()?.setRoomPoint(x, y, false)
                        }

                    }
                    3 -> {
                        viewModel.getDeviceRef()?.get()?.setSpotTarget(x, y)
                    }
                }
            }
        }
    }

    /**
     * Shows the given text in a plain message dialog.
     */
    override fun showFeatureStateWarning(msg: String) {
        AppHelper.showMessageDialog(this, msg)
    }

    override fun onGuideDismissed() {

        // The start button of the quick-explore guide page starts auto exploring.
        viewModel.autoExplore()
    }


    /**
     * Dismisses the map list, then checks in order: trial device, offline or connecting,
     * incomplete firmware support, then speech or firmware updating; each failure shows an alert
     * and stops. Only when all pass is the confirmation shown, whose OK calls onDiscardConfirmed.
     */
    override fun onClearMapClicked() {
        alertDialog?.dismiss()
        //试用模式 是无法进行清除地图的操作
        if (viewModel.getDeviceRef()?.get()?.getDevice()?.isTrial == true) {
            AppHelper.showAlert(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }

        //判断设备是否在线
        if (viewModel.getDeviceStateSubjectRef().value == RobotStatus.OFFLINE || viewModel.getDeviceStateSubjectRef().value == RobotStatus.CONNECTING) {
            AppHelper.showAlert(this, R.string.warning_device_is_offline)

            return
        }
        if (!viewModel.isCompleteWithMinimumFirmwareCodeExtension()) {
            // isOwner() == false selects the user text, so a missing device, where the call yields
            // null, gets the owner text.
            val string = if (viewModel.getDeviceRef()?.get()?.isOwner() == false) R.string.warning_firmware_update_user else R.string.warning_firmware_update_owner
            AppHelper.showAlert(this, string)
            return
        }
        // This status comes from the controller's own state subject, while the offline check above
        // read the presenter's state subject.
        val state = viewModel.getDeviceRef()?.get()?.getStateSubject()?.value
        val activity = this
        when (state) {
            RobotStatus.SPEECH_UPDATING -> AppHelper.showAlert(this, R.string.activity_device_warning_voice_updating_forbid_operating)
            RobotStatus.FIRMWARE_UPDATING -> AppHelper.showAlert(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
            else -> AppHelper.showOkDialog(this, R.string.activity_device_setting_warning_confirm_clear_map, { di, i -> onDiscardConfirmed(activity, di, i) }, { di, i -> onClearMapCancelled(di, i) })
        }
    }

    /**
     * Dismiss listener of the smart partition rename dialog, so the keyboard closes however the
     * dialog ends.
     */
    private fun hideInputKeyboard(inputName: EditText) {
        AppHelper.hideKeyboard(this, inputName)
    }

    // Switches the device to the map at [index] and shows the map loading progress.
    private fun onMapSelected(index: Int) {
        // An earlier progress dialog still on screen is dismissed before its replacement is built.
        val currentDialog = this.loadingDialog
        if (currentDialog != null && currentDialog.isShowing) {
            this.loadingDialog?.dismiss()
            this.loadingDialog = null
        }
        this.loadingDialog = MapLoadingDialog.Builder(this)
            .setContent(resources.getString(R.string.activity_device_warning_loading_map))
            .setProgress(0)
            .build()
        // index selects from getFavoriteMapIds; a null entry skips setActiveMap, but the timeout
        // and countdown still start.
        val mapId = this.viewModel.getFavoriteMapIds()[index]
        if (mapId != null) {
            this.viewModel.getDeviceRef()?.get()?.setActiveMap(mapId)
        }
        // The three steps run together: a 15-second timeout, a ticks reset posted to the main
        // thread, and the 90 ms progress countdown.
        startMapLoadTimeout()
        scheduleMapRefresh()
        startLoadingCountdown()
    }

    /**
     * Used after a successful map load and on LOAD_MAP_SUCCESS_AND_CLEAR_MAP. setEditEnabled posts
     * refreshMapView, then the presenter resets its map view.
     */
    private fun resetToIdle() {
        setEditEnabled(true)
        viewModel.resetMapView()
    }

    /**
     * Emits a single value and resets loadingTicks on the main thread, the same thread where the
     * countdown increments it, so both writes happen on one thread.
     */
    private fun scheduleMapRefresh() {
        val fetchSequence = Observable.just(0)
        val onComplete = fetchSequence.observeOn(AndroidSchedulers.mainThread())
        val onComplete2 = onComplete.subscribeBy(onNext = { this.loadingTicks = 0 })
        this.disposables.add(onComplete2)
    }

    /**
     * Saves the sweep regions: selected, pending and all regions of type SWEEP are passed to
     * saveRegions together. The new loader closes on the first result or on an error, and errors
     * also go to errorHandler. onOkClick calls this while the OK button reads Save and then stays
     * in edit mode.
     */
    private fun refreshRegions() {
        this.dialog?.dismiss()
        val loading = LoadingDialog.Builder(this).build()
        this.dialog = loading

        val regionType = RegionType.SWEEP
        val vacuum = this.viewModel
        val selectedList: List<RegionMqttModel> = this.mapView.getSelectedRegionsOfType(regionType)
        val selectedList2: List<RegionMqttModel> = this.mapView.getPendingRegionsOfType(regionType)
        val selectedList3 = this.mapView.getRegionsOfType(regionType)

        val saveResult = vacuum.saveRegions(
            selectedList,
            selectedList2,
            selectedList3
        )
        val saveResult2 = saveResult.observeOn(AndroidSchedulers.mainThread())
        val throwableConsumer = errorHandler
        val disposable = saveResult2.subscribeBy(
            onError = { loading.dismiss(); throwableConsumer(it) },
            onNext = { loading.dismiss() }
        )
        this.disposables.add(disposable)
    }

    /**
     * Rename dialog for forbidden and sweep regions. The field is filled with the selected
     * region's name or, when none, a default that depends on editMode, with the cursor at the end.
     * The OK listener reaches the activity through a WeakReference and returns without validating
     * if it has been collected.
     */
    private fun showRegionNameDialog() {
        val contentView = SetNameDialogBinding.inflate(this.layoutInflater)
        val inputName = contentView.nameInput
        inputName.requestFocus()
        var selectedRegionName = this.mapView.selectedRegionName
        if (selectedRegionName == null) {
            selectedRegionName =
                if (this.editMode == MapEditMode.SWEEP_AREA) {
                    getString(R.string.activity_device_text_default_region_name)
                } else {
                    getString(R.string.activity_device_text_default_forbid_name)
                }
        }
        inputName.setText(selectedRegionName, TextView.BufferType.NORMAL)
        inputName.setSelection(selectedRegionName.length)
        val reference = WeakReference(this)
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.activity_device_warning_title_change_region_name)
            .setView(contentView.root)
            .setPositiveButton(
                android.R.string.ok,
                DialogInterface.OnClickListener { dialogInterface, _ ->
                    val inputContent = inputName.text.toString()
                    val activityRef: DeviceActivity = reference.get() ?: return@OnClickListener
                    // Checks run in order: empty or blank, more than 20 characters, disallowed
                    // characters, then a name already used on the map. Example: renaming to an
                    // existing "Bedroom" shows the uniqueness toast and keeps the old name. The
                    // dialog closes in every case, so a rejected name needs a new dialog.
                    if (inputContent.isNotEmpty() && !inputContent.isBlank()) {
                        if (inputContent.length > 20) {
                            AppHelper.showToast(activityRef, R.string.activity_device_warning_region_name_invalid)
                        } else if (!inputContent.hasOnlyAllowedCharacters()) {
                            AppHelper.showToast(
                                activityRef,
                                R.string.activity_device_warning_region_name_character_limit
                            )
                        } else if (this.mapView.hasRegionName(inputContent)) {
                            AppHelper.showToast(
                                activityRef,
                                R.string.activity_device_warning_forbid_region_name_unique
                            )
                        } else {
                            this.mapView.setSelectedRegionName(inputContent)
                        }
                    } else {
                        AppHelper.showToast(activityRef, R.string.activity_device_warning_region_name_empty)
                    }
                    dialogInterface.dismiss()
                },
            )
            .setNegativeButton(
                android.R.string.cancel,
                DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.cancel() },
            )
            .create()
        // The show listener raises the keyboard and the dismiss listener hides it, so the keyboard
        // follows the dialog whether it ends by OK, cancel or back.
        dialog.setOnShowListener(DialogInterface.OnShowListener {
            AppHelper.showKeyboardDelayed(this@DeviceActivity, inputName)
        })
        dialog.setOnDismissListener(DialogInterface.OnDismissListener {
            AppHelper.hideKeyboard(this@DeviceActivity, inputName)
        })
        dialog.show()
    }

    /**
     * Swaps the confirm bar with the operation bar: showing the confirm bar hides the vacuum bar
     * on vacuum devices and the SDP bar on others, and hiding it shows them again. Hiding also
     * resets the OK text to the default, so callers that show the bar set their own text
     * afterwards.
     */
    private fun setOperationPanelVisible(
        isVisible: Boolean
    ) {
        val operationPanel = this.widgetOperationConfirm
        operationPanel.visibility = if(isVisible) View.VISIBLE else View.INVISIBLE
        if (isVisible == false) {
            this.widgetOperationConfirm.setButtonOkText(android.R.string.ok)
        }

        if (this.viewModel.getDeviceDirection() === DeviceType.VACUUM) {
            this.widgetVacuumOperation.visibility = if(isVisible) View.INVISIBLE else View.VISIBLE
            return
        }
        this.widgetSdpOperation.visibility = if(isVisible) View.INVISIBLE else View.VISIBLE
    }

    /**
     * The build flavor decides the form of manual control. Without ManualControlActivity, the
     * in-screen widget swaps with the operation bar of the device type, like
     * setOperationPanelVisible. With it, the activity is started with the device id extra, which
     * is null when the device is unknown.
     */
    private fun setManualControlVisible(
        isVisible: Boolean
    ) {

        val useManualControlActivity =
            BuildFlavor.instance.useManualControlActivity
        when (useManualControlActivity) {
            false -> {
                val widget = this.widgetManualControlWidget
                widget.visibility = if(isVisible) View.VISIBLE else View.INVISIBLE
                if (this.viewModel.getDeviceDirection() === DeviceType.VACUUM) {
                    this.widgetVacuumOperation.visibility = if(isVisible) View.INVISIBLE else View.VISIBLE
                } else {
                    this.widgetSdpOperation.visibility = if(isVisible) View.INVISIBLE else View.VISIBLE
                }

            }
            true -> {
                val intent = Intent(this, ManualControlActivity::class.java)

                val deviceRef = this.viewModel.getDeviceRef()
                val deviceId: String? = deviceRef?.get()?.getDevice()?.deviceId

                intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                startActivity(intent)
            }
        }

    }

    // Advances the map loading progress by 3% every 90 ms, up to 99%.
    private fun startLoadingCountdown() {
        // A running ticker is disposed first, so two countdowns never advance the same counter.
        val countdownDisposable = this.countdownDisposable
        if (countdownDisposable != null && !countdownDisposable.isDisposed) {
            countdownDisposable.dispose()
        }
        val timerSequence = Observable.interval(90, TimeUnit.MILLISECONDS, Schedulers.computation())

        // Ticks run on the computation scheduler and are observed on the main thread. After 10
        // ticks, about 900 ms, the dialog shows 30 percent. At 33 ticks, about 3 seconds,
        // takeWhile completes the stream; completion is not handled, so the dialog stays at 99
        // percent until the 15-second timeout or an error dismisses it.
        this.countdownDisposable =
            timerSequence
                .takeWhile { this.loadingTicks < 33 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.loadingTicks = this.loadingTicks + 1
                    this.loadingDialog?.setProgress(this.loadingTicks * 3)
                    this.loadingDialog?.setDescription(
                        resources.getString(R.string.activity_device_warning_loading_map) + "(" + (this.loadingTicks * 3) + "%)")
                }, { this.loadingDialog?.dismiss() })
        this.disposables.add(this.countdownDisposable!!)
    }

    /**
     * Reached through setEditEnabled on the UI thread; the map is not reset during
     * SMART_PARTITION_EDIT, so doors being edited stay on screen.
     */
    private fun refreshMapView() {
        if (widgetVacuumImageControlPanel.controlMode != VacuumImageControlMode.SMART_PARTITION_EDIT) {
            mapView.reset(false)
        }
    }

    /**
     * Places the charging dock on the map; setChargerPose calls it on the UI thread.
     */
    private fun updateDockPose(dock: Pose) {
        mapView.setDockPose(dock)
    }

    /**
     * Fires 15 seconds after a map switch: the progress dialog is dismissed, then a missing map
     * shows the failure alert, while ready data resets the map views through resetToIdle. Both
     * paths, and the error path, clear the presenter's local flag. A new switch disposes the
     * pending timer first, so only the newest switch reports.
     */
    private fun startMapLoadTimeout() {
        mapLoadDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        mapLoadDisposable = Observable.timer(
            15L,
            TimeUnit.SECONDS
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                loadingDialog?.dismiss()
                if (!viewModel.isDataReady()) {
                    // No map arrived before the timeout expired
                    AppHelper.showAlert(
                        this@DeviceActivity,
                        R.string.fragment_load_map_warning_failed_to_load_map
                    )
                } else {
                    resetToIdle()
                }
                viewModel.setLocalFlag(false)

            }) {
                loadingDialog?.dismiss()
                viewModel.setLocalFlag(false)
            }.apply {
                disposables.add(this)
            }
    }

    /**
     * A null or empty track list does nothing, with no loader and no request. Otherwise the tracks
     * are sent under a new loader that closes on completion or error. setDrawingTrackActive runs
     * right after the request is made, without waiting for its result.
     */
    private fun submitEditedTracks() {
        val tracks = mapView.editedDrawingTracks ?: return
        if (tracks.isEmpty()) {
            return
        }
        dialog?.dismiss()
        val newDialog = LoadingDialog.Builder(this).build()
        dialog = newDialog
        viewModel.sendSweepTracks(tracks).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { newDialog.dismiss() },
                onComplete = { newDialog.dismiss() }
            ).apply {
                disposables.add(this)
            }
        mapView.setDrawingTrackActive()
    }

    /**
     * Each list joins FORBIDDEN and MOP_FORBIDDEN regions. The selected and pending lists must
     * keep the home clear, then must not contain the robot; the first failure shows its alert and
     * returns false, which keeps onOkClick in edit mode. On success the save starts and true is
     * returned before it finishes, so the editor closes while the loader is still up.
     */
    private fun validateForbiddenAreas(): Boolean {
        // Forbidden areas include both sweep and mop restrictions
        val selectedForbiddenAreasOf =
            mapView.getSelectedRegionsOfType(RegionType.FORBIDDEN) + mapView.getSelectedRegionsOfType(
                RegionType.MOP_FORBIDDEN
            )

        val pendingForbiddenAreasOf =
            mapView.getPendingRegionsOfType(RegionType.FORBIDDEN) + mapView.getPendingRegionsOfType(
                RegionType.MOP_FORBIDDEN
            )

        val allForbiddenAreasOf =
            mapView.getRegionsOfType(RegionType.FORBIDDEN) + mapView.getRegionsOfType(
                RegionType.MOP_FORBIDDEN
            )

        if (!viewModel.isHomeClearOfRegions(selectedForbiddenAreasOf)) {
            AppHelper.showAlert(
                this,
                R.string.activity_device_warning_forbid_area_save_limit
            )
            return false
        }
        if (!viewModel.isHomeClearOfRegions(pendingForbiddenAreasOf)) {
            AppHelper.showAlert(
                this,
                R.string.activity_device_warning_forbid_area_save_limit
            )
            return false
        }
        if (!viewModel.isRobotOutsideRegions(selectedForbiddenAreasOf)) {
            AppHelper.showAlert(
                this,
                R.string.activity_device_warning_forbid_area_not_overlap_device
            )
            return false
        }
        if (!viewModel.isRobotOutsideRegions(pendingForbiddenAreasOf)) {
            AppHelper.showAlert(
                this,
                R.string.activity_device_warning_forbid_area_not_overlap_device
            )
            return false
        }
        dialog?.dismiss()
        val newDialog = LoadingDialog.Builder(this).build()
        viewModel.saveRegions(
            selectedForbiddenAreasOf,
            pendingForbiddenAreasOf,
            allForbiddenAreasOf
        ).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = { newDialog.dismiss(); errorHandler(it) },
            onNext = {
                newDialog.dismiss()
            }
        ).apply {
            disposables.add(this)
        }
        dialog = newDialog
        return true
    }

    /**
     * Hands the map's pending sweep regions to the presenter; onOkClick calls it when the OK
     * button does not read Save.
     */
    private fun startSweepPendingRegions() {
        viewModel.setRegions(mapView.sweepPendingRegions)
    }

    /**
     * Replaces the loader, then acts on the panel's controlMode. Recalculation resets the dyeing
     * map, but only while the robot is IDLE, CHARGING or BATTERY_FULL. Partition editing asks for
     * confirmation before saving doors. Area choose and label save edited area properties. The
     * plain partition mode starts or stops a smart sweep. The save branches end in
     * setupSmartSweepMode.
     */
    private fun applyControlModeChange() {
        dialog?.dismiss()
        val newDialog = LoadingDialog.Builder(this).build()
        dialog = newDialog

        if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.SMART_PARTITION_RECLAC) {
            // Check if the device state allows for smart partition calculation
            val isAllowed = viewModel.getDeviceStateSubjectRef().value == RobotStatus.IDLE ||
                    viewModel.getDeviceStateSubjectRef().value == RobotStatus.CHARGING ||
                    viewModel.getDeviceStateSubjectRef().value == RobotStatus.BATTERY_FULL

            if (!isAllowed) {
                // If the current state is not allowed, dismiss the dialog and show an alert
                newDialog.dismiss()
                AppHelper.showAlert(
                    this,
                    R.string.activity_device_warning_edit_smart_partition_not_allowed
                )
                return
            }

            // If the state is allowed, calculate the dyeing map and subscribe to the result
            viewModel.resetDyeingMap()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { newDialog.dismiss() },
                    onComplete = { newDialog.dismiss() }
                )
                .let { subscription -> disposables.add(subscription) } // Add the subscription to the composite disposable

        } else if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.SMART_PARTITION_EDIT) {
            // The loader stays up while this alert waits. On confirm the current doors are read,
            // the map's edited doors cleared, and the saved list sent; with no doors the loader
            // closes and the smart sweep layout returns without a request.
            AppHelper.showAlert(
                this,
                R.string.activity_device_warning_save_partition_desc,
                { _, _ ->
                    val doors = mapView.currentSmartDoors
                    mapView.resetSmartDoors()
                    if (doors != null) {
                        viewModel.saveSmartDoors(doors)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                onError = {
                                    newDialog.dismiss()
                                },
                                onComplete = {
                                    newDialog.dismiss()
                                    setupSmartSweepMode()
                                }
                            ).apply {
                                disposables.add(this)
                            }
                    } else {
                        newDialog.dismiss()
                        setupSmartSweepMode()

                    }
                }
            )
        } else if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.SMART_PARTITION_AREA_CHOOSE || widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.SMART_PARTITION_AREA_LABEL) {
            // Shared by the success path and the no-edits path, so both close the loader and
            // return to the smart sweep layout the same way.
            val areasResetHandler = {
                newDialog.dismiss()
                setupSmartSweepMode()
            }

            mapView.editedSmartAreaProperties?.let { property ->
                viewModel.saveSmartAreas(property).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            newDialog.dismiss()
                        },
                        onSuccess = {
                            areasResetHandler()
                        }
                    ).apply {
                        disposables.add(this)
                    }
            } ?: areasResetHandler()


        } else if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.SMART_PARTITION) {

            // A false result from isFirmwareBelowTarget refuses the start with the smart sweep
            // firmware warning.
            if(!viewModel.isFirmwareBelowTarget()){
                newDialog.dismiss()
                AppHelper.showAlert(
                    this@DeviceActivity,
                    R.string.fragment_schedule_setting_smart_sweep_support_firmware_warning
                )
                return
            }


            // With no area selected, OK stops cleaning instead of starting a smart sweep.
            if (mapView.smartSweepSelectedCount == 0) {
                viewModel.stopCleaning()
                newDialog.dismiss()
                return
            }

            mapView.smartSweep?.let {
                viewModel.startSmartSweep(it)
            } ?: return

            newDialog.dismiss()

        }
    }

    // Smart sweeping (or paused) with cleaning allowed and no edit open: the map shows the sweep.
    private fun isSmartSweepShown() = viewModel.isCleanAllowed() && editMode == MapEditMode.NONE &&
        viewModel.getDeviceRef()?.get()?.getStateSubject()?.value in listOf(RobotStatus.SMART_SWEEP_PAUSE, RobotStatus.SMART_SWEEP)

    // True while the image control panel is in one of the smart partition modes.
    private fun inPartitionPanel() = widgetVacuumImageControlPanel.controlMode in listOf(VacuumImageControlMode.SMART_PARTITION,
        VacuumImageControlMode.SMART_PARTITION_EDIT, VacuumImageControlMode.SMART_PARTITION_AREA_CHOOSE, VacuumImageControlMode.SMART_PARTITION_AREA_LABEL,
        VacuumImageControlMode.SMART_PARTITION_RECLAC)

    /**
     * Reached through refresh on the UI thread; nothing happens without dyeing map data. While a
     * smart sweep is shown and no partition panel is open, the map zooms to the dyeing bounds in
     * Sweeping style and refreshes region counts through clearSelection. A plain sweep or its
     * pause zooms in Normal style, as do the two branches where cleaning is allowed. Example:
     * robot SWEEPING and cleaning not allowed takes the second branch.
     */
    private fun updateSweepView(activity: DeviceActivity) {
        val d = activity.viewModel.getDeviceRef()?.get()?.getDeviceState()?.dyeingMapData ?: return
        if (activity.isSmartSweepShown()) {
            // While smart sweeping, partition editing keeps the current map view
            if (!activity.inPartitionPanel()) {
                activity.mapView.zoomSmartAreaToField(d.bounds, TrackDisplayState.Sweeping)
                activity.clearSelection()
            }
        } else if (activity.viewModel.getDeviceRef()?.get()?.getStateSubject()?.value ==
                RobotStatus.SWEEPING_PAUSED ||
                activity.viewModel.getDeviceRef()?.get()?.getStateSubject()?.value == RobotStatus.SWEEPING
        ) {
            activity.mapView.zoomSmartAreaToField(d.bounds, TrackDisplayState.Normal)
        } else if (activity.viewModel.isCleanAllowed() &&
                activity.editMode == MapEditMode.SMART_PARTITION) {
            activity.mapView.zoomSmartAreaToField(d.bounds, TrackDisplayState.Normal)
        } else if (activity.viewModel.isCleanAllowed()) {
            activity.mapView.zoomSmartAreaToField(d.bounds, TrackDisplayState.Normal)
        }

    }


    /**
     * No walls on the map returns true without saving, so onOkClick simply leaves the editor.
     * Walls that break the home-clear check show an alert and return false, keeping the editor
     * open. Otherwise a new loader is shown, the walls are sent through saveSmartDoorRegions, and
     * true is returned before the save completes; the failure and result handlers receive the
     * loader and this activity.
     */
    private fun saveVirtualWalls(): Boolean {
        val vordercon = mapView.currentVirtualWalls ?: return true
        if (!viewModel.isHomeClearOfLines(vordercon)) {
            AppHelper.showAlert(this, R.string.activity_device_warning_virtual_wall_save_limit)
            return false
        }

        dialog?.dismiss()
        val dialog_c = LoadingDialog.Builder(this).build()
        dialog = dialog_c
        val single = viewModel
                .saveSmartDoorRegions(vordercon)
                .observeOn(AndroidSchedulers.mainThread())
        val d = single.subscribeBy(
                VwallsSaveFailure(dialog_c, this),
                VwallsSaveResult(dialog_c, this)
        )
        disposables.add(d)
        return true
    }

    /**
     * Runs through setSelectionRect on the UI thread. While a smart sweep is shown, the field is
     * scrolled to in Sweeping style only outside the partition panels; otherwise in Normal style.
     */
    private fun applyFieldArea(activity: DeviceActivity, area: RectF) {
        if (activity.isSmartSweepShown()) {
            if (!activity.inPartitionPanel()) {
                activity.mapView.zoomScrollToField(area, TrackDisplayState.Sweeping)
            }
        } else {
            activity.mapView.zoomScrollToField(area, TrackDisplayState.Normal)
        }
    }


    /**
     * A null drawing is ignored. Otherwise the bitmap is converted by BitmapToJpeg on the
     * computation scheduler, the bytes go to setDeviceNetwork, and the result returns on the main
     * thread; both handlers get the new loader. onOkClick calls this in picture drawing mode.
     */
    private fun convertDrawing(drawing: Bitmap?) {
        drawing ?: return

        dialog?.dismiss()
        val dialog_c = LoadingDialog.Builder(this).build()
        dialog = dialog_c
        val single = Single.just(drawing)
                .subscribeOn(Schedulers.computation())
                .map { drawingCreated ->
                    BitmapToJpeg(drawingCreated)
                }
                .flatMap { netBytes ->
                    viewModel.setDeviceNetwork(netBytes)
                }
                .observeOn(AndroidSchedulers.mainThread())
        val d = single.subscribeBy(
                DismissOnErrorHandler(dialog_c),
                PartitionsLoadedHandler(dialog_c, this)
        )
        disposables.add(d)
    }


    /**
     * Ignores poses while no map exists or the map has a zero width or height. The map is centered
     * on the robot, and its rotation is -yaw + π/2: yaw 0 gives about 1.571, yaw π/2 gives 0.
     */
    private fun updateRobotPose(activity: DeviceActivity, pose: Pose) {
        val map = activity.viewModel.getMapRef()?.get() ?: return
        if (map.size.x == 0 || map.size.y == 0) {
            return
        }

        val center = PointF(pose.x, pose.y)

        activity.mapView.setCenter(center, true)
        activity.mapView.setRobotRotation((-pose.yaw + PI / 2f).toFloat())
    }

    /**
     * Puts the given regions on the map; setWalls calls it on the UI thread.
     */
    private fun setRegions(activity: DeviceActivity, regions: ArrayList<RegionMqttModel>) {
        activity.mapView.setRegions(regions)
    }

    /**
     * setMapMode forwards the index here on the UI thread, and it becomes the map view's path
     * index.
     */
    private fun setMapIndex(activity: DeviceActivity, mapIndex: Int) {
        activity.mapView.setPathIndex(mapIndex)
    }

    /**
     * Returns the panel and map to the plain smart partition layout after partition or area edits
     * have been saved: smart sweep gestures, walls and mop no-go areas hidden, regions shown, and
     * OK reading "start clean".
     */
    private fun setupSmartSweepMode() {
        val mode = VacuumImageControlMode.SMART_PARTITION
        widgetVacuumImageControlPanel.applyControlMode(mode)
        mapView.setVacuumImageControlMode(mode)
        mapView.setMapGestureMode(MapGestureMode.SMART_SWEEP)
        mapView.setVirtualWallsVisible(false)
        mapView.setShowMopForbidden(false)
        mapView.setRegionsVisible(true)
        widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)
        widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)
    }

    /**
     * Dismisses the current loader, then shows the doors only when cleaning is allowed and the
     * panel is not in SMART_PARTITION_EDIT, so doors under edit are not overwritten.
     */
    private fun updateDoors(activity: DeviceActivity, doors: List<Line>) {
        activity.dialog?.dismiss()
        if (activity.viewModel.isCleanAllowed() &&
                activity.widgetVacuumImageControlPanel.controlMode !=
                VacuumImageControlMode.SMART_PARTITION_EDIT) {
            activity.mapView.setSmartDoors(doors)
        }
    }

    /**
     * onSmartPartition calls this last. An error or a false result shows the fetch-failure toast;
     * true switches the map to smart sweep gestures and shows the smart areas.
     */
    private fun subscribeSmartAreaProperties() {
        val source = this.viewModel.querySmartArea()
        // deliver the result on the main thread
        val downstream = source.observeOn(AndroidSchedulers.mainThread())
        val disposable = downstream.subscribeBy(
            { _: Throwable ->
                AppHelper.showToast(
                    this,
                    R.string.activity_device_warning_failed_to_fetch_smart_area_properties,
                )
            },
            { succeeded: Boolean ->
                if (succeeded) {
                    mapView.setMapGestureMode(MapGestureMode.SMART_SWEEP)
                    mapView.showSmartArea()
                } else {
                    AppHelper.showToast(
                        this,
                        R.string.activity_device_warning_failed_to_fetch_smart_area_properties,
                    )
                }
            },
        )
        this.disposables.add(disposable)
    }

    @SuppressLint("InflateParams")
    override fun onEditClick() {
        // SWEEP_AREA switches the panel and map to the SWEEP tool and sets the OK text to Save,
        // which onOkClick treats as a save request. FORBIDDEN_AREA opens the rename dialog.
        // SMART_PARTITION, in an allowed robot status and the plain partition panel, pauses the
        // current task and fetches the smart doors under a new loader. Other modes do nothing.
        val mode = editMode
        when (mode) {
            MapEditMode.SWEEP_AREA -> {
                val manualRegion = MapToolMode.SWEEP
                widgetVacuumImageControlPanel.applyControlMode(
                    VacuumImageControlMode.REGION_NON_CHOSEN,
                    manualRegion,
                    editMode,
                )
                widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_save)
                mapView.setRegionEditMode(manualRegion)
            }

            MapEditMode.FORBIDDEN_AREA -> showRegionNameDialog()

            MapEditMode.SMART_PARTITION -> {
                if (partitionEditRefused()) return

                // The panel may be uninitialized if this runs before onCreate binds views; the
                // check stops the call instead of throwing.
                if (!this::widgetVacuumImageControlPanel.isInitialized) return

                if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.SMART_PARTITION) {
                    if (this::widgetOperationConfirm.isInitialized) {
                        widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)
                    }
                    val newDialog = dialog
                    newDialog?.dismiss()
                    val loader = LoadingDialog.Builder(this).build()
                    dialog = loader
                    val ref = viewModel.getDeviceRef()
                    if (ref != null) {
                        val controller = ref.get() as DeviceController?
                        controller?.pauseCurrentTask()
                    }

                    val source = viewModel.querySmartDoors()
                    // deliver the result on the main thread
                    val downstream = source.observeOn(AndroidSchedulers.mainThread())
                    val disposable = downstream.subscribeBy(
                        SmartPartitionMapFetchFailure(loader, this),
                        SmartPartitionMapFetchResult(loader, this),
                    )
                    disposables.add(disposable)
                }
            }

            else -> Unit
        }
    }

    /**
     * Puts the given regions on the map on the UI thread.
     */
    override fun setWalls(list: ArrayList<RegionMqttModel>) {
        runOnUiThread { setRegions(this, list) }
    }

    /**
     * Posts refreshMapView to the UI thread; onActivityResult and resetToIdle reach the map
     * refresh through here.
     */
    override fun setEditEnabled(enabled: Boolean) {
        runOnUiThread { refreshMapView() }
    }

    /**
     * A null field is ignored. On the first call after onResume, the view size is converted to dp
     * as px / density + 0.5, and the field is converted to a map rect. Example with density 2 and
     * a 1080 × 1600 view: 540.5 × 800.5 dp; a 400 × 300 rect exceeds half the width, so the scale
     * becomes min(1068 / 400, 1588 / 300) = 2.67. Every call then scrolls to the field.
     */
    override fun setSelectionRect(field: RectF?) {
        field ?: return
        if (animationEnabled) {
            val density = resources.displayMetrics.density
            val screenWidthDp = mapView.width / density + 0.5f
            val screenHeightDp = mapView.height / density + 0.5f

            val canvas = mapView.mapData?.get()
            if (canvas != null) {
                val rect = canvas.toRect(field)
                val boxWidth = rect.width().toFloat()
                val boxHeight = rect.height().toFloat()
                // The view width and height must be non-zero, so an unmeasured view is not scaled.
                val widthCovered = boxWidth > screenWidthDp / 2 && mapView.width.toFloat() != 0f
                val heightCovered = boxHeight > screenHeightDp / 2 && mapView.height.toFloat() != 0f
                if (widthCovered || heightCovered) {
                    val scaleByWidth = (mapView.width - 12) / boxWidth
                    val scaleByHeight = (mapView.height - 12) / boxHeight
                    mapView.setScale(min(scaleByWidth, scaleByHeight), true)
                }
            }
            animationEnabled = false
        }
        runOnUiThread { applyFieldArea(this, field) }
    }

    // The warning for a robot whose state refuses the action (updating, offline, connecting), or null.
    private fun busyStateWarning(): Int? = when (viewModel.getDeviceStateSubjectRef().value) {
        RobotStatus.FIRMWARE_UPDATING -> R.string.activity_device_warning_firmware_updating_forbid_operating
        RobotStatus.SPEECH_UPDATING -> R.string.activity_device_warning_voice_updating_forbid_operating
        RobotStatus.OFFLINE, RobotStatus.CONNECTING -> R.string.warning_device_is_offline
        else -> null
    }

    // Hides the settings and status widgets while the map is edited; restoreNormalMode shows them again.
    private fun hideStatusWidgets() = listOf(widgetFanMode, widgetSweepDirection, widgetVacuumMopMode, widgetVacuumInfo,
        widgetDeviceState, widgetVacuumFeatureState, imageLoadMap).forEach { it.visibility = View.GONE }

    /**
     * When the spot guide is due, it is shown and the spot editor still opens with no status
     * checks. Otherwise a busy status, a dyeing run while not navigating, or a missing map each
     * show a warning and stop. The editor then toggles the more panel, shows the confirm bar with
     * "start clean", and switches editMode and the map gestures to SPOT; onOkClick later requires
     * a chosen target.
     */
    override fun onSpotClean() {
        if (BuildFlavor.instance.isGuideFlavor() &&
            GuideSettings.instance.shouldShowSweepSpotGuide()
        ) {
            guideWidget.delegate = WeakReference(this)
            guideWidget.showSpotGuide()
            guideWidget.visibility = View.VISIBLE
        } else {
            when {
                // busyStateWarning shows its warning inside also; a non-null result selects this
                // branch, which returns.
                busyStateWarning()?.also { AppHelper.showWarning(this, it) } != null -> return
                viewModel.isDyeingInProgress() && !viewModel.navigating -> {
                    AppHelper.showWarning(
                        this,
                        R.string.activity_device_warning_spot_clean_disabled
                    )
                    return
                }
                // let over a nullable size treats a missing map and a zero dimension the same way.
                viewModel.getMapRef()?.get()?.size.let { it == null || it.x == 0 || it.y == 0 } -> {
                    AppHelper.showWarning(
                        this,
                        R.string.activity_device_warning_sweep_spot_no_map
                    )
                    return
                }
                else -> Unit
            }
        }

        // onMoreFunc toggles the more-function panel, so the panel state after this call depends
        // on its state before it.
        onMoreFunc()

        setOperationPanelVisible(true)
        widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)

        toolbar.setTitle(R.string.activity_device_title_edit_spot_clean)
        editMode = MapEditMode.SPOT
        mapView.setMapGestureMode(MapGestureMode.SPOT)

        // Hides the settings and status widgets while a spot is edited. onForbidEdit
        // hides the same set.
        hideStatusWidgets()
    }

    /** Enter forbidden editor  */
    override fun onForbidEdit() {

        // With the forbidden-area guide due, the guide shows and the editor opens without checks.
        // Otherwise a busy status, a map needing refresh or a missing map stop with a warning.
        // With a water box and the mop no-go notice not yet shown, the notice appears and the
        // editor still opens beneath it; both notice buttons record it as shown.
        when {
            BuildFlavor.instance.isGuideFlavor()
                    && GuideSettings.instance.shouldShowForbiddenRegionGuide() -> {
                guideWidget.delegate = WeakReference(this)
                guideWidget.showForbiddenGuide()
                guideWidget.visibility = View.VISIBLE
            }
            busyStateWarning()?.also { AppHelper.showWarning(this, it) } != null -> return
            viewModel.mapNeedsRefresh -> {
                AppHelper.showWarning(
                    this,
                    R.string.activity_device_warning_edit_forbid_disabled
                )
                return
            }
            viewModel.getMapRef()?.get()?.size.let { it == null || it.x == 0 || it.y == 0 } -> {
                AppHelper.showWarning(
                    this,
                    R.string.activity_device_warning_eidt_forbid_no_map
                )
                return
            }
            viewModel.hasWaterBox() && GuideSettings.instance.shouldShowMopForbiddenWarning() -> {
                AlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.activity_device_text_mop_forbidden_definition)
                    .setIcon(R.mipmap.activity_device_region_mop_forbidden)
                    .setPositiveButton(android.R.string.ok, { di, i -> onMopForbiddenConfirmed(di, i) })
                    .setNegativeButton(
                        R.string.activity_device_center_button_ignore,
                        { di, i -> onNegativeClicked(di, i) }
                    )
                    .show()
            }
        }

        onMoreFunc()

        setOperationPanelVisible(true)

        hideStatusWidgets()

        toolbar.setTitle(R.string.activity_device_title_forbid_edit)
        editMode = MapEditMode.FORBIDDEN_AREA

        widgetVacuumImageControlPanel.visibility = View.VISIBLE
        widgetVacuumImageControlPanel.applyControlMode(
            VacuumImageControlMode.REGION_NON_CHOSEN,
            editMode = MapEditMode.FORBIDDEN_AREA
        )

        mapView.setMapGestureMode(MapGestureMode.REGION_FORBIDDEN)
        mapView.setRegionEditMode(MapToolMode.FORBIDDEN)
    }

    /**
     * Checks run in order: firmware support, trial device, robot status, then firmware version;
     * each failure warns and stops. The version check compares the current firmware with
     * AppVersionConfig.storeUrl, using "" when either is missing. Only when all pass is the
     * confirmation shown, whose OK calls onMapSelected with mapId.
     */
    override fun confirmLoadMap(mapId: Int) {
        alertDialog?.dismiss()

        if (!viewModel.isFirmwareAtMostMinB()) {
            val shouldCallOwner =
                viewModel.getDeviceRef()?.get()?.isOwner() == false
            AppHelper.showWarning(
                this,
                if (shouldCallOwner) {
                    R.string.warning_firmware_update_user
                } else {
                    R.string.warning_firmware_update_owner
                }
            )
            return
        }

        val isTrial = viewModel.getDeviceRef()?.get()?.getDevice()?.isTrial == true
        if (isTrial) {
            AppHelper.showWarning(
                this,
                R.string.activity_random_try_warning_no_operate_permission
            )
            return
        }

        val deviceState = viewModel.getDeviceRef()?.get()?.getStateSubject()?.value
        // The allowed statuses are two ordinal ranges of RobotStatus plus ERROR; a null status
        // maps to -1 and is refused. Because the ranges use ordinals, reordering the enum changes
        // which statuses may load a map.
        when (deviceState?.ordinal ?: -1) {
            in RobotStatus.REBOOTING.ordinal..RobotStatus.SPEECH_UPDATE_FAILED.ordinal -> {
            }
            in RobotStatus.START.ordinal..RobotStatus.HOME_AND_CHARGING.ordinal -> {
            }
            RobotStatus.ERROR.ordinal -> {
            }
            else -> {
                AppHelper.showWarning(
                    this,
                    R.string.fragment_load_map_warning_wrong_device_status_unable_load_map
                )
                return
            }
        }

        val currentFirmware: String =
            viewModel.getDeviceRef()?.get()?.getDeviceState()?.currentFirmwareVersion ?: ""
        val webFirmware: String = AppVersionConfig.instance.storeUrl ?: ""
        // SAME or DESCENDING passes; ASCENDING or any other result shows the firmware requirement
        // warning.
        val compRet = VersionComparator.compare(currentFirmware, webFirmware)
        if (!(compRet == ComparisonResult.SAME || compRet == ComparisonResult.DESCENDING)) {
            AppHelper.showWarning(
                this,
                R.string.fragment_load_map_warning_firmware_require
            )
        } else {
            val activity = this
            AppHelper.showOkDialog(this, R.string.fragment_load_map_warning_load_map_confirm,
                { di, i ->
                    activity.onMapSelected(mapId)
                },
                { di, i ->
                    onLoadMapCancelled(di, i)
                })
        }
    }

    /**
     * Only works while drawing a sweep path. The picker result comes back in onActivityResult
     * under RC_OPEN_GALLERY, which the literal 2 matches.
     */
    override fun onUploadPictureClick() {
        if (editMode != MapEditMode.DRAW_PATH) {
            return
        }
        val intent = Intent().apply {
            this.type = "image/*"
            action = Intent.ACTION_GET_CONTENT
        }
        startActivityForResult(intent, 2)
    }

    /**
     * Shows the given point lists as the map's drawing tracks.
     */
    override fun setRegionPoints(tracks: List<List<MapPoint>>) {
        mapView.setDrawingTracks(tracks)
    }

    /**
     * Shared exit from edit modes, also run from onCancelClick. It turns manual control off, sets
     * editMode to NONE and tells the state widget, resets the panel and spot target, then handles
     * the smart areas by robot status. Gestures, walls, regions and drawing are reset, the status
     * widgets shown, and the title set to the device name or a default.
     */
    fun restoreNormalMode() {

        setManualControlVisible(false)

        editMode = MapEditMode.NONE

        widgetDeviceState.setManualControl(editMode)

        widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.NONE)

        mapView.clearSpotTarget()
        val deviceState = viewModel.getDeviceRef()?.get()?.getStateSubject()?.value

        if (deviceState == RobotStatus.SWEEPING_PAUSED || deviceState == RobotStatus.SWEEPING) {
            mapView.resetSmartArea()
        } else if (deviceState == RobotStatus.SMART_SWEEP_PAUSE || deviceState == RobotStatus.SMART_SWEEP) {
            // The panel was set to NONE a few lines above, so this holds whenever applyControlMode
            // stores that mode, and the dyeing view is refreshed during a smart sweep.
            if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.NONE) {
                viewModel.refreshDyeingView()
            }
        }
        mapView.clearSmartArea()

        mapView.setMapGestureMode(MapGestureMode.NORMAL)
        mapView.setVirtualWallEditMode(EditMode.NONE)
        mapView.finishVirtualWallEdit()

        mapView.setRegionEditMode(MapToolMode.NONE)
        mapView.endRegionEdit()

        mapView.setLayersVisible(true)

        mapView.setDrawingTrackEnabled(false)
        mapView.setDrawingTrackActive()
        mapView.resetDrawingTrack(true)

        widgetDeviceState.visibility = View.VISIBLE
        widgetVacuumImageControlPanel.visibility = View.GONE

        widgetFanMode.visibility = View.VISIBLE
        widgetSweepDirection.visibility = View.VISIBLE

        // The mop mode widget is only shown when the presenter reports smart partition support,
        // matching onStart and onOkClick.
        widgetVacuumMopMode.visibility = if (viewModel.isSmartPartitionSupported()) View.VISIBLE else View.GONE

        widgetVacuumInfo.visibility = View.VISIBLE
        widgetVacuumFeatureState.updateVisibility()

        imageLoadMap.visibility = View.VISIBLE

        val deviceName = viewModel.getDeviceRef()?.get()
                        ?.device?.deviceName
                ?: getString(R.string.activity_device_center_default_device_name)
        toolbar.setTitle(deviceName)

    }

    /**
     * A guide page reports its step: the guide hides and clears its web view, and the step is
     * marked done in GuideSettings. Steps 5 and 6 both mark the first guide, 7 to 13 mark the
     * feature guides in the order listed, and 14 also opens the favorite map list. Other numbers
     * only close the guide.
     */
    override fun onStepSelected(step: Int) {

        this.guideWidget.visibility = View.GONE
        this.guideWidget.clearWebView()

        when (step) {
            5, 6 -> {
                GuideSettings.instance.setFirstGuide(true)
            }
            7 -> {
                GuideSettings.instance.setSweepSpotGuide(true)
            }
            8 -> {
                GuideSettings.instance.setRegionSweepGuide(true)
            }
            9 -> {
                GuideSettings.instance.setDrawSweepGuide(true)
            }
            10 -> {
                GuideSettings.instance.setSmartPartitionGuide(true)
            }
            11 -> {
                GuideSettings.instance.setVwallGuide(true)
            }
            12 -> {
                GuideSettings.instance.setForbiddenRegionGuide(true)
            }
            13 -> {
                GuideSettings.instance.setManualControlGuide(true)
            }
            14 -> {
                GuideSettings.instance.setLoadMapGuide(true)
                this.alertDialog = DeviceListener.Builder(this)
                        .build(this.viewModel.getFavoriteMapNames(), this)
            }

        }
    }

    /**
     * Posts refreshMapRegions to the UI thread; updateSweepView calls this as well while a smart
     * sweep is shown.
     */
    override fun clearSelection() {

        val activity = this

        this.runOnUiThread {

            refreshMapRegions(activity)
        }
    }

    /**
     * Unlike onSpotClean, the guide condition here uses isGuideSupported. Without the guide, a
     * busy status, a map needing refresh or a missing map stop with a toast; with it, the guide
     * shows and the checks are skipped. The editor opens with the SHOW tool; onEditClick later
     * switches to SWEEP and the Save button.
     */
    override fun onRegionSweep() {


        if (!BuildFlavor.instance.isGuideSupported ||
                !GuideSettings.instance.shouldShowRegionSweepGuide()) {

            when {
                busyStateWarning()?.also { AppHelper.showToast(this, it) } != null -> return

                viewModel.mapNeedsRefresh -> {
                    AppHelper.showToast(this,
                            R.string.activity_device_warning_edit_region_disabled)
                    return
                }

                else -> {
                }
            }

            // A map is only usable when both of its dimensions are non-zero
            val mapDimension = viewModel.getMapRef()?.get()?.size
            val hasMap = mapDimension != null && mapDimension.x != 0 && mapDimension.y != 0
            if (!hasMap) {
                AppHelper.showToast(this,
                        R.string.activity_device_warning_region_clean_no_map)
                return
            }
        } else {

            guideWidget.delegate = WeakReference(this)
            guideWidget.showRegionGuide()
            guideWidget.visibility = View.VISIBLE
        }

        this.onMoreFunc()
        // Hide the widgets of the normal mode
        setOperationPanelVisible(true)
        widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)

        hideStatusWidgets()

        // Set drawing area mode
        toolbar.setTitle(R.string.activity_device_title_region_sweep)
        editMode = MapEditMode.SWEEP_AREA
        widgetVacuumImageControlPanel.visibility = View.VISIBLE
        widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.REGION_NON_CHOSEN,
                MapToolMode.SHOW,
                editMode)

        // Show sweeping region
        mapView.setShowSweepingRegion(true)
        mapView.setMapGestureMode(MapGestureMode.REGION_SWEEP)
        mapView.setRegionEditMode(MapToolMode.SHOW)
    }

    /**
     * Returns while mapView is not yet bound. Inside mapView.apply, unqualified calls resolve to
     * MapView members first and then to this activity's. If MapView has no matching setRegionType,
     * the call binds to this activity's RegionType overload, which sets the type onAddClick uses.
     * Virtual walls are reset, partition edits reset their doors, and the forbidden branch also
     * sets the panel to REGION_CHOSEN.
     */
    fun updateMapEditMode() {
        if (!::mapView.isInitialized) {
            return
        }
        mapView.apply {
            when (editMode) {
                MapEditMode.VIRTUAL_WALL -> {
                    resetVirtualWalls()
                }
                MapEditMode.FORBIDDEN_AREA -> {
                    // Within each branch editMode is already fixed, so this picks FORBIDDEN here
                    // and SWEEP in the branch below.
                    val selectedAreaType = if (editMode == MapEditMode.SWEEP_AREA) {
                        RegionType.SWEEP
                    } else {
                        RegionType.FORBIDDEN
                    }
                    setRegionType(selectedAreaType)
                    widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.REGION_CHOSEN, editMode = editMode)
                }
                MapEditMode.SWEEP_AREA -> {
                    val selectedAreaType = if (editMode == MapEditMode.SWEEP_AREA) {
                        RegionType.SWEEP
                    } else {
                        RegionType.FORBIDDEN
                    }
                    setRegionType(selectedAreaType)
                }
                MapEditMode.SMART_PARTITION -> {
                    val currentControlMode = widgetVacuumImageControlPanel.controlMode
                    if (currentControlMode == VacuumImageControlMode.SMART_PARTITION_EDIT) {
                        resetSmartDoors()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Toggles the more-function panel with the slide animations and highlights the more icon while
     * it is visible. A panel set GONE in onStart takes the else branch and becomes INVISIBLE. It
     * also closes the fan, direction and mop popups.
     */
    override fun onMoreFunc() {
        if (widgetMoreFunction.visibility == View.INVISIBLE) {
            widgetMoreFunction.startAnimation(slideInAnimation)
            widgetMoreFunction.visibility = View.VISIBLE
        } else {
            widgetMoreFunction.startAnimation(hideAnimation)
            widgetMoreFunction.visibility = View.INVISIBLE
        }
        if (widgetMoreFunction.visibility == View.INVISIBLE) {
            widgetVacuumOperation.setMoreFuncImageResource(R.mipmap.activity_device_more_func)
        } else if (widgetMoreFunction.visibility == View.VISIBLE) {
            widgetVacuumOperation.setMoreFuncImageResource(R.mipmap.activity_device_more_func_hight)
        }
        widgetFanMode.setSettingVisibility(false)
        widgetSweepDirection.setSettingVisibility(false)
        widgetVacuumMopMode.setSettingVisibility(false)
    }

    /**
     * With the wall guide due, the guide shows and the editor opens without checks. Otherwise a
     * busy status, a map needing refresh or a missing map stop with an alert. The editor then
     * hides the status widgets and sets the wall edit mode.
     */
    override fun onVirtualWall() {
        if (BuildFlavor.instance.isVirtualWallGuideSupported() &&
            GuideSettings.instance.shouldShowVwallGuide()) {
            guideWidget.delegate = WeakReference(this)
            guideWidget.showVWallGuide()
            guideWidget.visibility = View.VISIBLE
        } else {
            busyStateWarning()?.let { AppHelper.showAlert(this, it); return }
            if (viewModel.mapNeedsRefresh) {
                AppHelper.showAlert(this, R.string.activity_device_warning_editing_vwall_disabled)
                return
            }

            val size = viewModel.getMapRef()?.get()?.size
            if (size == null || size.x == 0 || size.y == 0) {
                AppHelper.showAlert(this, R.string.activity_device_warning_edit_vwall_no_map)
                return
            }

        }
        onMoreFunc()
        setOperationPanelVisible(true)
        editMode = MapEditMode.VIRTUAL_WALL
        widgetVacuumImageControlPanel.visibility = View.VISIBLE
        widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.VIRTUAL_WALL)
        hideStatusWidgets()
        toolbar.setTitle(R.string.activity_device_title_editing_vwall)
        // EDITING is set first and, since editMode is already VIRTUAL_WALL, replaced by REMOVE on
        // the next lines.
        mapView.setVirtualWallEditMode(EditMode.EDITING)
        if (editMode === MapEditMode.VIRTUAL_WALL) {
            mapView.setVirtualWallEditMode(EditMode.REMOVE)
        }
    }

    override fun onManualControl() {
        // Manual control is refused during seven active runs: sweeping, smart, spot, drawing and
        // region sweeps, auto exploring and edge sweeping. Their paused states are allowed.
        if (viewModel.getDeviceStateSubjectRef().value === RobotStatus.SWEEPING ||
            viewModel.getDeviceStateSubjectRef().value === RobotStatus.SMART_SWEEP ||
            viewModel.getDeviceStateSubjectRef().value === RobotStatus.SWEEP_SPOT ||
            viewModel.getDeviceStateSubjectRef().value === RobotStatus.DRAWING_SWEEP ||
            viewModel.getDeviceStateSubjectRef().value === RobotStatus.REGION_SWEEP ||
            viewModel.getDeviceStateSubjectRef().value === RobotStatus.AUTO_EXPLORING ||
            viewModel.getDeviceStateSubjectRef().value === RobotStatus.EDGE_SWEEPING) {
            AppHelper.showAlert(this, R.string.activity_device_manual_control_tip)
            return
        }

        // The guide does not block entry; manual control opens underneath it.
        if (BuildFlavor.instance.isManualControlGuideSupported() &&
            GuideSettings.instance.shouldShowManualControlGuide()) {
            guideWidget.delegate = WeakReference(this)
            guideWidget.showManualSweepGuide()
            guideWidget.visibility = View.VISIBLE
        }
        onMoreFunc()
        setManualControlVisible(true)
        widgetDeviceState.setManualControl(MapEditMode.MANUAL_CONTROL)
        toolbar.setTitle(R.string.activity_device_manual_control_title)
        editMode = MapEditMode.MANUAL_CONTROL
        mapView.setMapGestureMode(MapGestureMode.MANUAL_CONTROL)
        // Unlike the other edit modes, manual control keeps the settings and status widgets
        // visible.
        widgetFanMode.visibility = View.VISIBLE
        widgetSweepDirection.visibility = View.VISIBLE
        widgetVacuumMopMode.visibility = View.VISIBLE
        widgetVacuumInfo.visibility = View.VISIBLE
        widgetDeviceState.visibility = View.VISIBLE
        widgetVacuumFeatureState.visibility = View.VISIBLE
        imageLoadMap.visibility = View.VISIBLE
    }


    /**
     * Applies only to the selected smart area; onFanModeSelected routes here while the area config
     * widget is visible. It hides the config and shows the confirm bar again.
     */
    fun onSmartAreaModeSelected(mode: FanMode) {
        mapView.setSelectedAreaFanMode(mode)
        widgetVacuumImageControlPanel.setSmartAreaFanMode(mode)
        widgetVacuumSmartPartitionAreaConfig.visibility = View.GONE
        widgetOperationConfirm.visibility = View.VISIBLE
    }


    // Rooms are edited only while the robot is idle, charging or full; otherwise the warning shows.
    private fun partitionEditRefused(): Boolean = (viewModel.getDeviceStateSubjectRef().value !in
        listOf(RobotStatus.IDLE, RobotStatus.CHARGING, RobotStatus.BATTERY_FULL))
        .also { if (it) AppHelper.showToast(this, R.string.activity_device_warning_edit_smart_partition_not_allowed) }

    /**
     * Opens the area config on the fan page and hides the confirm bar. While the config is
     * visible, onFanModeSelected sends the pick to the selected area instead of the device.
     */
    override fun onSmartPartitionAreaFanModeClick() {
        if (partitionEditRefused()) return

        if (::widgetVacuumSmartPartitionAreaConfig.isInitialized) {
            widgetVacuumSmartPartitionAreaConfig.apply {
                visibility = View.VISIBLE
                showMode(PartitionAreaMode.FAN_MODE)
            }
        }
        if (::widgetOperationConfirm.isInitialized) {
            widgetOperationConfirm.visibility = View.GONE
        }
    }


    /**
     * mopInstalled is read again by the state subscription in onCreate to decide whether mop no-go
     * areas show during a smart sweep.
     */
    override fun updateWaterBox(mopInstalled: Boolean) {
        widgetVacuumFeatureState.updateState(mopInstalled)
        widgetVacuumMopMode.mopInstalled = mopInstalled
    }

    /**
     * The version failure uses the drawing sweep firmware texts, with owner and user versions.
     * After the status check, the cancel text is reset and the smart area query runs under a new
     * loader, which closes on success or error; the result itself is not read here.
     */
    fun loadSmartPartitions() {
        // judge firmware version first
        if (!viewModel.isSmartPartitionVersionSupported()) {
            val isOwner = viewModel.getDeviceRef()?.get()?.isOwner() == true
            val errMsgBuilder = if (isOwner)
                R.string.activity_device_warning_drawing_sweep_firmware_require_for_owner
            else
                R.string.activity_device_warning_drawing_sweep_firmware_require_for_user
            AppHelper.showToast(this, errMsgBuilder)
            return
        }

        if (partitionEditRefused()) return
        if (::widgetOperationConfirm.isInitialized) {
            widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)
        }
        dialog?.dismiss()
        val loading = LoadingDialog.Builder(this).build()
        dialog = loading
        val observable = viewModel.querySmartArea()
                .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribeBy(
                onError = { loading.dismiss() },
                onSuccess = { loading.dismiss() }
        ))
    }

    /**
     * Forbidden and sweep editing use showRegionNameDialog. In smart partition editing, only the
     * label panel opens a non-cancelable dialog, pre-filled when the area has a name, and its OK
     * validates through onRegionNameEntered. Other modes do nothing.
     */
    fun showRenameAreaDialog() {
        if (editMode == MapEditMode.FORBIDDEN_AREA
                || editMode == MapEditMode.SWEEP_AREA) {
            showRegionNameDialog()
        } else if (editMode == MapEditMode.SMART_PARTITION) {
            if (partitionEditRefused()) return

            if (!::widgetVacuumImageControlPanel.isInitialized) return
            if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.SMART_PARTITION_AREA_LABEL) {
                val inputView = layoutInflater.inflate(R.layout.dialog_change_name, null)
                val inputEdit = inputView.findViewById<View>(R.id.input_name) as EditText
                inputEdit.requestFocus()
                val areaName = mapView.selectedAreaName
                if (areaName != null) {
                    inputEdit.setText(areaName)
                    inputEdit.setSelection(areaName.length)
                }

                val pThis = this
                val inputDialog = AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.activity_device_warning_title_change_region_name)
                        .setView(inputView)
                        .setPositiveButton(android.R.string.ok) { di, which -> onRegionNameEntered(inputEdit, pThis, di, which) }
                        .setNegativeButton(android.R.string.cancel, { di, which -> dismissRenameDialog(di, which) })
                        .create()

                inputDialog.setOnShowListener({ focusRegionNameInput(pThis, inputEdit, it) })
                inputDialog.setOnDismissListener({ pThis.hideInputKeyboard(inputEdit) })
                inputDialog.show()

            }
        }
    }

    override fun onDrawingSweep() {
        // Without the drawing guide, a busy status, a dyeing run while not navigating, a missing
        // map, or missing drawing support each stop with a toast. With the guide due, it shows and
        // the checks are skipped.
        if (!BuildFlavor.instance.isDrawGuideSupported() ||
            !GuideSettings.instance.shouldShowDrawSweepGuide()) {
            busyStateWarning()?.let { AppHelper.showToast(this, it); return }
            if (viewModel.isDyeingInProgress() && !viewModel.navigating) {
                AppHelper.showToast(this, R.string.activity_device_warning_drawing_sweep_disabled)
                return
            }
            val mapSize = viewModel.getMapRef()?.get()?.size
            if (mapSize == null || mapSize.x == 0 || mapSize.y == 0) {
                AppHelper.showToast(this, R.string.activity_device_warning_drawing_sweep_no_map)
                return
            }
            if (!viewModel.isDrawingSweepSupported()) {
                val isOwner = viewModel.getDeviceRef()?.get()?.isOwner() == true
                val errMsgBuilder = if (isOwner)
                    R.string.activity_device_warning_drawing_sweep_firmware_require_for_owner
                else
                    R.string.activity_device_warning_drawing_sweep_firmware_require_for_user
                AppHelper.showToast(this, errMsgBuilder)
                return
            }
        } else {
            guideWidget.delegate = WeakReference(this)
            guideWidget.showDrawGuide()
            guideWidget.visibility = View.VISIBLE
        }
        onMoreFunc()
        setOperationPanelVisible(true)
        widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)
        toolbar.setTitle(R.string.activity_device_title_drawing_sweep)
        editMode = MapEditMode.DRAW_PATH
        // The panel enters DRAWING_SWEEP and then DRAWING_SWEEP_ADD, so the editor opens ready to
        // draw; onOkClick in ADD mode submits the tracks.
        widgetVacuumImageControlPanel.apply {
            visibility = View.VISIBLE
            applyControlMode(VacuumImageControlMode.DRAWING_SWEEP)
        }

        hideStatusWidgets()

        mapView.apply {
            setDrawingEditEnabled(true)
            setDrawingTrackEnabled(true)
        }

        if (::widgetVacuumImageControlPanel.isInitialized) {
            widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.DRAWING_SWEEP_ADD)
        }
    }

    /**
     * With the area config visible, the pick goes to the selected area and returns before the
     * permission and status checks. Otherwise remote control mode refuses it, and a busy status
     * shows its warning. The widget updates before the presenter sends the mode.
     */
    override fun onMopModeSelected(mode: FanSpeed) {
        if (widgetVacuumSmartPartitionAreaConfig.visibility == View.VISIBLE) {
            onSmartAreaMopModeChanged(mode)
            return
        }
        if (viewModel.isRemoteControlEnabled()) {
            AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        busyStateWarning()?.let { AppHelper.showWarning(this, it); return }
        widgetVacuumMopMode.setMopMode(mode)
        viewModel.setDeviceMode(mode)
    }

    override fun onOkClick() {
        // 随机体验账户禁止操作
        if (viewModel.isRemoteControlEnabled()) {
            AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        // Each mode either saves or starts its work and then falls through to the shared exit, or
        // returns and keeps the editor open. A missing spot, a wall or forbidden-area save that
        // returns false, or a sweep-area Save keep the editor.
        when (editMode) {
            MapEditMode.SPOT -> {
                val spotTarget = mapView.spotTargetLocation
                if (spotTarget == null) {
                    AppHelper.showWarning(this, R.string.activity_device_warning_choose_point_to_start_spot_clean)
                    return
                }
                viewModel.setLocation(spotTarget)
            }
            MapEditMode.VIRTUAL_WALL -> {
                // 保存虚拟墙数据
                val saveComplete = saveVirtualWalls()
                if (!saveComplete) return
            }
            MapEditMode.FORBIDDEN_AREA -> {
                val value = validateForbiddenAreas()
                if (!value) return
            }
            MapEditMode.SWEEP_AREA -> {
                // The Save label is set by onEditClick; the check compares the button text with
                // the resolved string.
                if (widgetOperationConfirm.buttonOkText == resources.getString(R.string.activity_device_button_save)) {
                    refreshRegions()
                    return
                }
                startSweepPendingRegions()
            }
            MapEditMode.SMART_PARTITION -> {
                // applyControlModeChange reads controlMode before the following lines change it,
                // so it acts on the mode the user confirmed. Partition editing and labeling then
                // return to the plain partition panel and stay in the editor.
                applyControlModeChange()
                mapView.setSmartAreaCleanOrderVisible(false)
                if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.SMART_PARTITION_EDIT ||
                    widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.SMART_PARTITION_AREA_LABEL
                ) {
                    widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION)
                    return
                }
            }
            // ADD mode stops drawing, submits the tracks and falls through to the exit. Picture
            // mode converts and sends the picture, submits tracks, and stays in the editor with
            // picture drawing turned off.
            MapEditMode.DRAW_PATH -> {
                if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.DRAWING_SWEEP_ADD) {
                    mapView.stopDrawingTrack()
                    widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.DRAWING_SWEEP)
                    mapView.setDrawingEditEnabled(false)
                    submitEditedTracks()
                } else if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.DRAWING_SWEEP_PICTURE) {
                    convertDrawing(mapView.drawingTrackBitmap)
                    widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.DRAWING_SWEEP)
                    mapView.setDrawingEditEnabled(false)
                    submitEditedTracks()
                    mapView.setIsDrawingWithPicture(false)
                    return
                }
            }
            else -> {}
        }

        setOperationPanelVisible(false)
        mapView.clearSpotTarget()

        // Checked before the panel is set to NONE below, so a smart sweep confirmed from the
        // partition panel resets the smart area during a plain sweep or its pause.
        if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.SMART_PARTITION) {
            if (viewModel.getDeviceRef()?.get()?.getStateSubject()?.value == RobotStatus.SWEEPING) {
                mapView.resetSmartArea()
            } else if (viewModel.getDeviceRef()?.get()?.getStateSubject()?.value == RobotStatus.SWEEPING_PAUSED) {
                mapView.resetSmartArea()
            }
        }
        // clear user select smart area
        mapView.clearSmartArea()

        widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.NONE)
        editMode = MapEditMode.NONE
        // 当退出地图编辑时，应该重置地图的触摸手势处理模式
        mapView.setMapGestureMode(MapGestureMode.NORMAL)
        mapView.setVirtualWallEditMode(EditMode.NONE)
        mapView.setRegionEditMode(MapToolMode.NONE)
        mapView.clearRegions()
        mapView.setLayersVisible(true)
        widgetDeviceState.visibility = View.VISIBLE
        widgetVacuumImageControlPanel.visibility = View.GONE
        widgetFanMode.visibility = View.VISIBLE
        widgetSweepDirection.visibility = View.VISIBLE
        widgetVacuumMopMode.visibility =
            if (viewModel.isSmartPartitionSupported()) View.VISIBLE else View.GONE
        widgetVacuumInfo.visibility = View.VISIBLE
        widgetVacuumFeatureState.updateVisibility()
        imageLoadMap.visibility = View.VISIBLE
        val deviceName =
            viewModel.getDeviceRef()?.get()?.getDevice()?.deviceName ?: getString(R.string.activity_device_center_default_device_name)
        toolbar.setTitle(deviceName)
        widgetVacuumOperation.refreshButtonState()
    }

    /**
     * With the area config visible, the pick goes to the selected area. Otherwise remote control
     * mode and busy statuses refuse it. The loader is dismissed, then the widget and presenter
     * update.
     */
    override fun onFanModeSelected(mode: FanMode) {
        if (widgetVacuumSmartPartitionAreaConfig.visibility == View.VISIBLE) {
            onSmartAreaModeSelected(mode)
            return
        }
        if (viewModel.isRemoteControlEnabled()) {
            AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        busyStateWarning()?.let { AppHelper.showWarning(this, it); return }
        dialog?.dismiss()
        widgetFanMode.setFanMode(mode)
        viewModel.setCleaningMode(mode)
    }

    /**
     * One button that starts, resumes or pauses by status. Remote control mode refuses only when
     * the first authority is "VIEW". A disconnected controller below its retry limit gets the
     * connection error, and a null status does nothing. Statuses without a case, such as ERROR,
     * also do nothing.
     */
    override fun onCleanClicked() {
        // 随机体验账户禁止操作
        if (viewModel.isRemoteControlEnabled()) {
            val authority = viewModel.getDeviceRef()?.get()?.getDevice()?.authorities?.get(0)
            if ("VIEW" == authority) {
                AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
                return
            }
        }
        val device = viewModel.getDeviceRef()?.get()
        if (device != null && !device.isConnected() && !device.isRetryLimitReached()) {
            AppHelper.showWarning(this, R.string.warning_mqtt_connection_error)
            return
        }
        val status = viewModel.getDeviceStateSubjectRef().value ?: return
        when (status) {
            // 机器人处于未连接状态
            RobotStatus.OFFLINE, RobotStatus.CONNECTING -> AppHelper.showWarning(
                this, R.string.activity_device_warning_device_offline_operation_not_execute
            )
            // 机器人处于语音升级状态时，提示禁止操作
            RobotStatus.SPEECH_UPDATING -> AppHelper.showWarning(
                this, R.string.activity_device_voice_warning_operate_denied
            )
            // 机器人处于系统升级状态时，提示禁止操作
            RobotStatus.FIRMWARE_UPDATING -> AppHelper.showWarning(
                this, R.string.activity_device_warning_firmware_updating_forbid_operating
            )
            // 机器人处于纠偏状态时，提示无法清扫
            RobotStatus.RECOVER_LOCALIZATION -> AppHelper.showWarning(
                this, R.string.activity_device_warning_sweep_disabled
            )
            // 机器人处于自动找桩回充状态时，提示用户机器人正在回充
            RobotStatus.BACK_TO_CHARGE, RobotStatus.CHARGING_FOR_SWEEP -> AppHelper.showWarning(
                this, R.string.activity_device_warning_vacuum_is_backing_to_charge
            )
            // 机器人处于暂停状态
            RobotStatus.SWEEPING_PAUSED,
            RobotStatus.SWEEP_SPOT_PAUSED,
            RobotStatus.SMART_SWEEP_PAUSE,
            RobotStatus.REGION_SWEEP_PAUSED,
            RobotStatus.DRAWING_SWEEP_PAUSED,
            RobotStatus.AUTO_EXPLORING_PAUSED,
            RobotStatus.EDGE_SWEEPING_PAUSED -> {
                viewModel.resumeSweep()
            }
            // 机器人处于回充
            RobotStatus.BACK_HOME -> {
                viewModel.startCleaning()
            }
            RobotStatus.BACK_HOME_PAUSED -> {
                viewModel.startCleaning()
            }
            // 机器人处于工作状态
            RobotStatus.SWEEPING,
            RobotStatus.MANUAL_MOVE,
            RobotStatus.SWEEP_SPOT,
            RobotStatus.REGION_SWEEP,
            RobotStatus.SMART_SWEEP,
            RobotStatus.DRAWING_SWEEP,
            RobotStatus.AUTO_EXPLORING,
            RobotStatus.EDGE_SWEEPING -> {
                viewModel.pauseSweep()
            }
            RobotStatus.IDLE -> {
                viewModel.startCleaning()
            }
            // 机器人处于充电状态
            RobotStatus.CHARGING, RobotStatus.BATTERY_FULL -> {
                viewModel.startCleaning()
            }

            RobotStatus.UNKNOWN -> {
                viewModel.startCleaning()
            }
            else -> {}
        }
    }

    // Steps back from the current map editing state, or leaves editing and restores the normal view.
    override fun onCancelClick() {
        // Steps back one level before leaving. Partition editing returns to the plain partition
        // panel with its doors reset. Drawing add or picture returns to DRAWING_SWEEP and discards
        // the unsaved track. Area choose or label returns to the partition panel and re-zooms to
        // the dyeing map. Each of these returns without leaving the editor.
        when (widgetVacuumImageControlPanel.controlMode) {
            VacuumImageControlMode.SMART_PARTITION_EDIT -> {
                mapView.resetSmartDoors()
                widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION)
                mapView.setMapGestureMode(MapGestureMode.SMART_SWEEP)
                mapView.setSmartAreaPropertiesShown(false)
                mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
                mapView.setSmartDoorHidden(false)

                widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)
                widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)
                return
            }

            VacuumImageControlMode.DRAWING_SWEEP_PICTURE,
            VacuumImageControlMode.DRAWING_SWEEP_ADD        -> {
                widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.DRAWING_SWEEP)
                mapView.resetDrawingTrack(false);
                widgetOperationConfirm.setButtonOkText(android.R.string.ok)
                return
            }

            VacuumImageControlMode.SMART_PARTITION_AREA_CHOOSE,
            VacuumImageControlMode.SMART_PARTITION_AREA_LABEL -> {
                mapView.setSmartAreaPropertiesShown(false)

                mapView.setMapGestureMode(MapGestureMode.SMART_SWEEP)
                mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
                widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION)

                widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)
                widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)

                viewModel.getDeviceRef()?.get()?.getDeviceState()?.dyeingMapData?.let { img ->
                    mapView.zoomSmartAreaToField(img.bounds, TrackDisplayState.Normal)
                }

                return
            }

            else -> { }
        }

        // During region editing with the SWEEP tool, cancel drops the drawn regions and returns to
        // the SHOW tool with "start clean", staying in the editor.
        if (mapView.regionEditMode == MapToolMode.SWEEP) {
            when (widgetVacuumImageControlPanel.controlMode) {
                VacuumImageControlMode.REGION_CHOSEN,
                VacuumImageControlMode.REGION_NON_CHOSEN -> {
                    mapView.clearRegions()
                    mapView.endRegionEdit()

                    widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.REGION_NON_CHOSEN, MapToolMode.SHOW, editMode)
                    mapView.setMapGestureMode(MapGestureMode.REGION_SWEEP)
                    mapView.setRegionEditMode(MapToolMode.SHOW)

                    widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)

                    return
                }
                else                           -> {
                    // continue, pass
                }
            }
        }

        // Leaving smart partition editing hides smart areas during targeted or manual runs and
        // otherwise zooms back to the dyeing map.
        if (editMode == MapEditMode.SMART_PARTITION) {
            when (viewModel.getDeviceRef()?.get()?.getStateSubject()?.value) {
                RobotStatus.SWEEP_SPOT,
                RobotStatus.SWEEP_SPOT_PAUSED,
                RobotStatus.REGION_SWEEP,
                RobotStatus.REGION_SWEEP_PAUSED,
                RobotStatus.DRAWING_SWEEP,
                RobotStatus.DRAWING_SWEEP_PAUSED,
                RobotStatus.MANUAL_MOVE        -> {
                    mapView.hideSmartArea()
                }
                else                           -> {
                    // Without a dyeing map there is nothing to zoom to, so nothing else is reset
                    val img = viewModel.getDeviceRef()?.get()?.getDeviceState()?.dyeingMapData ?: return
                    mapView.zoomSmartAreaToField(img.bounds, TrackDisplayState.Normal)
                }
            }
        }

        // The shared exit: the confirm bar hides, restoreNormalMode resets the view, and the
        // buttons refresh.
        setOperationPanelVisible(false)
        mapView.setSmartAreaCleanOrderVisible(false)
        restoreNormalMode()
        widgetVacuumOperation.refreshButtonState()
        widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)
    }

    /**
     * The given lines are shown as smart doors on the map, on the UI thread.
     */
    override fun setVirtualWallList(doors: List<Line>) = runOnUiThread { mapView.setSmartDoors(doors) }

    /**
     * Hands smart area properties to the map view directly, without runOnUiThread.
     */
    override fun setPathPoints(smartAreaData: List<SmartAreaData>) {
        mapView.setSmartAreaProperties(smartAreaData)
    }


    override fun onAutoExplore() {
        /* 如果设备的版本号大于最低要求版本，不提示更新固件，但提示用户是否确认开始建图 */
        if (viewModel.isFirmwareAtMostMinH()) {
            AlertDialog.Builder(this)
                .setMessage(R.string.activity_device_dialog_confirm_auto_exploring)
                .setNegativeButton(android.R.string.cancel) { di, _ -> di.dismiss() }
                .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.autoExplore() }
                .show()
            return
        }

        /* 如果是设备所有者，提示需要更新固件 */
        val controller = viewModel.getDeviceRef()?.get() as DeviceController?
        if (controller != null && controller.isOwner()) {
            AlertDialog.Builder(this)
                .setMessage(R.string.warning_firmware_update_owner)
                .setNegativeButton(android.R.string.cancel) { di, _ -> di.dismiss() }
                .setPositiveButton(android.R.string.ok) { di, i -> openFirmwareUpdate(this, di, i) }
                .show()
        } else {
            AlertDialog.Builder(this)
                .setMessage(R.string.warning_firmware_update_user)
                .setPositiveButton(android.R.string.ok) { di, _ -> di.dismiss() }
                .show()
        }
    }

    /**
     * The map reports whether a region is selected; the panel switches between the chosen and
     * non-chosen layouts, keeping the map's tool mode and the current editMode.
     */
    override fun onSelectionChanged(selected: Boolean) {
        val mode = if (selected) {
            VacuumImageControlMode.REGION_CHOSEN
        } else {
            VacuumImageControlMode.REGION_NON_CHOSEN
        }
        widgetVacuumImageControlPanel.applyControlMode(mode, mapView.regionEditMode, editMode)
    }

    /**
     * Returns while mapView is not yet bound; otherwise the map is redrawn during forbidden or
     * sweep region editing.
     */
    fun refreshMapState() {
        if (!::mapView.isInitialized) {
            return
        }
        if (editMode == MapEditMode.FORBIDDEN_AREA || editMode == MapEditMode.SWEEP_AREA) {
            mapView.invalidate()
        }
    }

    /**
     * Closes the mop and direction popups and the more-function panel so only the fan popup
     * remains.
     */
    override fun onFanModeSettingClick() {
        widgetVacuumMopMode.setSettingVisibility(false)
        widgetSweepDirection.setSettingVisibility(false)
        if (widgetMoreFunction.visibility == View.VISIBLE) {
            widgetMoreFunction.startAnimation(hideAnimation)
            widgetMoreFunction.visibility = View.INVISIBLE
        }
        widgetVacuumOperation.setMoreFuncImageResource(R.mipmap.activity_device_more_func)
    }

    /**
     * Posts the zoom to the given field to the UI thread.
     */
    override fun setViewport(field: RectF) {
        runOnUiThread { showFieldOnMap(this, field) }
    }

    /**
     * RC_CLEAR_MAP: a true clear-map flag refreshes the map view through setEditEnabled.
     * RC_OPEN_GALLERY: a non-OK result does nothing. Otherwise the image bytes are read and
     * decoded sampled to the map width in both dimensions. A decoded bitmap enters picture drawing
     * mode with the upload label on OK; a missing uri, stream or bitmap shows a parse-failure
     * toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_CLEAR_MAP -> {
                if (data?.getBooleanExtra("com.dorrinia.robohome.android.intent.clear_map", false) == true) {
                    setEditEnabled(false)
                }
            }

            RC_OPEN_GALLERY -> {
                if (resultCode != RESULT_OK) {
                    return
                }
                val uri = data?.data
                // true only when the picked image could be decoded and handed to the map
                val loaded = uri?.let {
                    contentResolver.openInputStream(it)?.use { input ->
                        val imageData = input.readBytes()
                        val width = mapView.width
                        val bmp = BitmapDecoder.instance.decodeSampled(imageData, width, width)
                        if (bmp != null) {
                            mapView.setDrawingImage(bmp)
                            true
                        } else {
                            false
                        }
                    }
                } ?: false
                if (loaded) {
                    mapView.setIsDrawingWithPicture(true)
                    widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.DRAWING_SWEEP_PICTURE)
                    widgetOperationConfirm.setButtonOkText(R.string.activity_account_button_upload_avatar)
                } else {
                    mapView.setIsDrawingWithPicture(false)
                    Toast.makeText(this, R.string.activity_device_warning_failed_to_parse_image_data, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    /**
     * The load-map image opens its guide when due, else the favorite map list. A tap on the root
     * closes the fan and direction popups and the more panel, checking each field is bound first.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.image_load_map) {

            if (BuildFlavor.instance.isGuideSupported && GuideSettings.instance.shouldShowLoadMapGuide()) {
                guideWidget.delegate = WeakReference(this)
                guideWidget.showLoadMapGuide()
                guideWidget.visibility = View.VISIBLE
                return
            }

            alertDialog = DeviceListener.Builder(this).build(viewModel.getFavoriteMapNames(), this)
            return
        }

        if (v?.id == R.id.constraint_device_root) {
            if (::widgetFanMode.isInitialized) {
                widgetFanMode.setSettingVisibility(false)
            }
            if (::widgetSweepDirection.isInitialized) {
                widgetSweepDirection.setSettingVisibility(false)
            }
            if (::widgetMoreFunction.isInitialized && widgetMoreFunction.visibility == View.VISIBLE) {
                widgetMoreFunction.startAnimation(hideAnimation)
                widgetMoreFunction.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Binds views and the presenter, then the device: the intent extra takes priority, then saved
     * state, else returnToMainScreen. It then sets the title, applies flavor-specific views, and
     * configures the animations and first-use guide. Finally it subscribes to the robot status and
     * data subjects.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DeviceBinding.inflate(layoutInflater)
        val view = binding.root
        this.setContentView(view)
        toolbar = binding.toolbar
        guideWidget = binding.guideWidget
        headerImage = binding.mapBackgroundImage
        widgetVacuumOperation = binding.operationWidget
        widgetDeviceState = binding.deviceStateWidget
        deviceDisinfectionWidget = binding.deviceSweepingWidget
        widgetFanMode = binding.fanModeWidget
        widgetSweepDirection = binding.sweepDirectionWidget
        imageLoadMap = binding.loadMapImage
        widgetSdpOperation = binding.sdpOperationWidget
        widgetOperationConfirm = binding.operationConfirmWidget
        widgetManualControlWidget = binding.manualControlWidget
        widgetMoreFunction = binding.moreFunctionWidget
        widgetVacuumFeatureState = binding.featureStateWidget
        mapView = binding.mapView
        widgetVacuumInfo = binding.infoWidget
        widgetVacuumImageControlPanel = binding.imageControlPanel
        widgetVacuumMopMode = binding.mopModeWidget
        widgetVacuumSmartPartitionAreaConfig = binding.smartPartitionAreaConfigWidget

        // One build flavor hides the header image and uses a plain white background.
        if (BuildFlavor.instance.isTesla) {
            headerImage.visibility = View.INVISIBLE
            view.setBackgroundColor(Color.WHITE)
        }
        binding.root.setOnClickListener(this)
        imageLoadMap.setOnClickListener(this)

        viewModel = ViewModelProvider(this).get(DevicePresenter::class.java)
        viewModel.setControllerRef(WeakReference(this))
        viewModel.setMapViewRef(WeakReference(this))

        toolbar.setDelegate(this)

        // A key present with a null value returns to the main screen instead of falling back to
        // saved state.
        if (intent.hasExtra(INTENT_DEVICE_ID)) {
            val targetDeviceId = intent.getStringExtra(INTENT_DEVICE_ID)
            if (targetDeviceId != null) {
                viewModel.bindDevice(targetDeviceId)
            } else {
                returnToMainScreen()
            }
        } else if (savedInstanceState != null &&
            savedInstanceState.containsKey(INTENT_DEVICE_ID)
        ) {
            val deviceId = savedInstanceState.getString(INTENT_DEVICE_ID)
            if (deviceId != null) {
                viewModel.bindDevice(deviceId)
            } else {
                returnToMainScreen()
            }
        } else {
            returnToMainScreen()
        }

        viewModel.getDeviceRef()?.get()?.getDevice()?.deviceName?.let {
            toolbar.setTitle(it)
        }

        // In one build flavor, the disinfection widget is shown only for the device model whose
        // manufacturer id matches the given model code.
        if (BuildFlavor.instance.isSumec) {
            val refDevice = viewModel.getDeviceRef()?.get()
            refDevice?.getDevice()?.let {
                if (it.manufacturerId == SumecModel.R5_BK_2.code) {
                    deviceDisinfectionWidget.visibility = View.VISIBLE
                }
            }
        }

        // With Android's default repeat count of zero, REVERSE has no effect and each animation
        // plays once over 200 ms.
        slideInAnimation.repeatMode = Animation.REVERSE
        slideInAnimation.duration = 200L

        hideAnimation.repeatMode = Animation.REVERSE
        hideAnimation.duration = 200L

        if (BuildFlavor.instance.isTaldabexOrRobohomeOrTesla) {
            val settings = GuideSettings.instance
            if (settings.shouldShowFirstGuide()) {
                // Skipping the first-use guide is allowed only when isFirmwareAtMostMinH returns
                // true.
                guideWidget.delegate = WeakReference(this)
                guideWidget.showUseSkillGuide()
                guideWidget.setSkipAllowed(viewModel.isFirmwareAtMostMinH())
                guideWidget.visibility = View.VISIBLE
            }
        }

        // For each status, the path is hidden during auto exploring, and widgets, sweeping
        // regions, spot cleaning and drawing track states follow the status. Mop no-go areas show
        // when water box mode is unsupported or the mode is MOP.
        disposables.add(
            viewModel.getDeviceStateSubjectRef()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = errorHandler, onNext = { state ->
                    mapView.setPathHidden(
                        state == RobotStatus.AUTO_EXPLORING_PAUSED || state == RobotStatus.AUTO_EXPLORING
                    )

                    if (viewModel.isSmartPartitionAvailable() &&
                        (state == RobotStatus.SMART_SWEEP || state == RobotStatus.SMART_SWEEP_PAUSE ||
                            state == RobotStatus.SWEEPING || state == RobotStatus.SWEEPING_PAUSED)
                    ) {
                        // During smart or plain sweeps with partition support, the whole map is
                        // requested now and again after 90 seconds if the status is unchanged.
                        // Example: SWEEPING at 0 s and still SWEEPING at 90 s triggers a second
                        // request; if it changed to SWEEPING_PAUSED, the filter drops it, and
                        // completion disposes the timer.
                        if (subscription != null) {
                            subscription?.dispose()
                        }
                        viewModel.getDeviceRef()?.get()?.requestEntireMap()
                        // Refresh the map again after 90 seconds if the device is still in the same state.
                        val timeout = Observable.timer(90L, TimeUnit.SECONDS, Schedulers.computation())
                            .filter { state == viewModel.getDeviceRef()?.get()?.getStateSubject()?.value }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                viewModel.getDeviceRef()?.get()?.requestEntireMap()
                            }, {
                                if (subscription != null) {
                                    subscription?.dispose()
                                }
                            }, {
                                if (subscription != null) {
                                    subscription?.dispose()
                                }
                            })
                        // The timer goes into disposables and subscription, so both onDestroy and
                        // the next status can stop it.
                        disposables.add(timeout)
                        subscription = timeout
                    } else if (subscription != null) {
                        subscription?.dispose()
                    }

                    widgetDeviceState.setDeviceState(state)
                    deviceDisinfectionWidget.setDeviceState(state)
                    widgetVacuumOperation.setButtonByDeviceState(state)
                    widgetManualControlWidget.setButtonByDeviceState(state)
                    mapView.setShowSweepingRegion(
                        state == RobotStatus.REGION_SWEEP || state == RobotStatus.REGION_SWEEP_PAUSED
                    )
                    mapView.setShowMopForbidden(
                        !viewModel.isWaterBoxModeSupported() ||
                            (viewModel.isWaterBoxModeSupported() &&
                                viewModel.getDeviceRef()?.get()?.getDeviceState()?.sweepMopMode == SweepType.MOP)
                    )
                    widgetSweepDirection.setSpotCleaning(
                        state == RobotStatus.SWEEP_SPOT || state == RobotStatus.SWEEP_SPOT_PAUSED
                    )
                    mapView.setIsDrawingTrackSweeping(
                        state == RobotStatus.DRAWING_SWEEP || state == RobotStatus.DRAWING_SWEEP_PAUSED
                    )

                    if (viewModel.isSmartPartitionAvailable() &&
                        (viewModel.getDeviceRef()?.get()?.getStateSubject()?.value == RobotStatus.SMART_SWEEP_PAUSE ||
                            viewModel.getDeviceRef()?.get()?.getStateSubject()?.value == RobotStatus.SMART_SWEEP)
                    ) {
                        // During a smart sweep, the dyeing view refreshes and the mop no-go
                        // setting above is replaced: it shows only with a mop installed, water box
                        // mode supported and the mode SWEEP.
                        viewModel.refreshDyeingView()
                        mapView.setShowMopForbidden(
                            widgetVacuumMopMode.mopInstalled && viewModel.isWaterBoxModeSupported() &&
                                viewModel.getDeviceRef()?.get()?.getDeviceState()?.sweepMopMode == SweepType.SWEEP
                        )
                    } else if (viewModel.isSmartPartitionAvailable() &&
                        (viewModel.getDeviceRef()?.get()?.getStateSubject()?.value == RobotStatus.SWEEPING ||
                            viewModel.getDeviceRef()?.get()?.getStateSubject()?.value == RobotStatus.SWEEPING_PAUSED)
                    ) {
                        // During a plain sweep, the whole map is requested again, after the
                        // request made with the timer above.
                        viewModel.getDeviceRef()?.get()?.requestEntireMap()
                    }

                    if (viewModel.isSmartPartitionAvailable()) {
                        // With partition support, statuses outside targeted, manual and edge runs
                        // zoom the map to its bounds when map data exists; those runs, and missing
                        // partition support, reset the smart area.
                        if (viewModel.getDeviceRef()?.get()?.getStateSubject()?.value != RobotStatus.SWEEP_SPOT &&
                            viewModel.getDeviceRef()?.get()?.getStateSubject()?.value != RobotStatus.SWEEP_SPOT_PAUSED &&
                            viewModel.getDeviceRef()?.get()?.getStateSubject()?.value != RobotStatus.REGION_SWEEP &&
                            viewModel.getDeviceRef()?.get()?.getStateSubject()?.value != RobotStatus.REGION_SWEEP_PAUSED &&
                            viewModel.getDeviceRef()?.get()?.getStateSubject()?.value != RobotStatus.DRAWING_SWEEP &&
                            viewModel.getDeviceRef()?.get()?.getStateSubject()?.value != RobotStatus.DRAWING_SWEEP_PAUSED &&
                            viewModel.getDeviceRef()?.get()?.getStateSubject()?.value != RobotStatus.MANUAL_MOVE &&
                            viewModel.getDeviceRef()?.get()?.getStateSubject()?.value != RobotStatus.EDGE_SWEEPING &&
                            viewModel.getDeviceRef()?.get()?.getStateSubject()?.value != RobotStatus.EDGE_SWEEPING_PAUSED
                        ) {
                            viewModel.getDeviceRef()?.get()?.getDeviceState()?.mapData?.let {
                                mapView.zoomScrollToField(it.bounds, TrackDisplayState.Normal)
                                mapView.invalidate()
                            }
                        } else {
                            mapView.resetSmartArea()
                        }
                    } else {
                        mapView.resetSmartArea()
                    }
                })
        )

        // These subjects may be null, and the ?. chain then skips the subscription; errors go to
        // errorHandler, and values update the info and feature widgets.
        viewModel.getBatterySubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = errorHandler, onNext = {
                widgetVacuumInfo.setVacuumBatteryInfo(it)
            })
            ?.let { disposables.add(it) }

        viewModel.getSweepAreaSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = errorHandler, onNext = {
                widgetVacuumInfo.setVacuumAreaInfo(it)
            })
            ?.let { disposables.add(it) }

        viewModel.getSweepTimeSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = errorHandler, onNext = {
                widgetVacuumInfo.setVacuumTimeInfo(it)
            })
            ?.let { disposables.add(it) }

        viewModel.getFeatureFlagOneSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = errorHandler, onNext = {
                widgetVacuumFeatureState.updateState(kidMode = it)
            })
            ?.let { disposables.add(it) }

        viewModel.getFeatureFlagTwoSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = errorHandler, onNext = {
                widgetVacuumFeatureState.updateState(adaptiveFloor = it)
            })
            ?.let { disposables.add(it) }

        viewModel.getFeatureStatusSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = errorHandler, onNext = {
                widgetVacuumFeatureState.updateState(doNotDisturb = it.status)
            })
            ?.let { disposables.add(it) }

        val refDevice = viewModel.getDeviceRef()?.get()
        // The event subject is read once, from the device state held at onCreate; each event opens
        // an alert titled with its device name.
        refDevice?.getDeviceState()?.deviceEventPublishSubject
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = errorHandler, onNext = {
                AlertDialog.Builder(this)
                    .setTitle(it.deviceName)
                    .setMessage(it.msg)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .show()
            })
            ?.let { disposables.add(it) }

        // In remote control mode, the trial status is checked once. Anything other than a valid,
        // unexpired trial user shows an alert: a missing user id stays, while otherwise the
        // expired alert shows and the screen finishes.
        if (viewModel.isRemoteControlEnabled()) {
            viewModel.getDeviceRef()?.get()?.getDevice()?.deviceId?.let {
                val disposable = viewModel.requestTrialDeviceStatus(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ status ->
                        if (!(status.isTrial == true && status.isDeviceUser && !status.isExpired)) {
                            if (UserRepository.primaryRepository.userId.isNullOrEmpty()) {
                                AppHelper.showAlert(this, R.string.activity_account_warning_delete_miss_user_id)
                            } else {
                                AppHelper.showAlert(this, R.string.activity_random_try_warning_trial_expired)
                                finish()
                            }
                        }
                    }, { e ->
                        Timber.e("check trial device status failed")
                        // HTTP errors are mapped: server errors show the server alert, login
                        // errors the expired-login warning, FORBIDDEN the revoked-access alert and
                        // finish, other codes of 500 and up the server alert. ConnectException
                        // shows the timeout; other errors are only logged.
                        if (e is HttpException) {
                            val error = ErrorMapper.toDeviceError(e)
                            when (error?.error) {
                                ErrorCode.SERVER_INTERNAL_ERROR,
                                ErrorCode.SERVER_NOT_IMPLEMENTED,
                                ErrorCode.SERVER_BAD_GETAWAY ->
                                    AppHelper.showAlert(this, R.string.warning_server_error)
                                ErrorCode.NO_LOGIN_INFO,
                                ErrorCode.INVALID_REFRESH_TOKEN,
                                ErrorCode.INVALID_USER_ID ->
                                    showLoginExpiredWarning()
                                ErrorCode.FORBIDDEN -> {
                                    AppHelper.showAlert(
                                        this, R.string.warning_device_owner_revoked_access_permission
                                    )
                                    finish()
                                }
                                else -> if (error != null && error.code >= 500) {
                                    AppHelper.showAlert(this, R.string.warning_server_error)
                                }
                            }
                        } else if (e is ConnectException) {
                            AppHelper.showAlert(this, R.string.warning_network_timeout)
                        }
                    })
                disposables.add(disposable)
            }
        }
    }

    override fun onDestroy() {
        // Disposing first stops main-thread callbacks from reaching views that are released below;
        // the presenter then drops its own subscriptions.
        disposables.dispose()
        disposables.clear()
        viewModel.disposeAll()
        mapView.setSmartAreaCleanOrderVisible(false)
        widgetVacuumOperation.release()
        super.onDestroy()
    }

    /**
     * Another launch carrying LOAD_MAP_SUCCESS_AND_CLEAR_MAP resets the map views on this existing
     * instance.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.hasExtra(LOAD_MAP_SUCCESS_AND_CLEAR_MAP) == true) {
            resetToIdle()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-arms the one-off auto scale in setSelectionRect for this resume.
        animationEnabled = true
        if (!viewModel.isCleanAllowed()) {
            mapSubscription?.dispose()
        }
        // The property request's success is ignored; only its errors matter, mapped like the trial
        // check in onCreate, except that FORBIDDEN finishes when the alert's OK is pressed.
        viewModel.getDeviceRef()?.get()?.getDevice()?.deviceId?.let {
            disposables.add(
                viewModel.getDeviceProperty(it)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ deviceId ->

                        }, {
                            if (it is ApiException) {
                                val toErrorObj = ErrorMapper.instance.toDeviceError(it)
                                when (toErrorObj?.error) {
                                    ErrorCode.SERVER_INTERNAL_ERROR,
                                    ErrorCode.SERVER_NOT_IMPLEMENTED,
                                    ErrorCode.SERVER_BAD_GETAWAY -> {
                                        AppHelper.showAlert(
                                                this,
                                                R.string.warning_server_error
                                        )
                                    }
                                    ErrorCode.INVALID_USER_ID,
                                    ErrorCode.INVALID_REFRESH_TOKEN,
                                    ErrorCode.NO_LOGIN_INFO -> {
                                        showLoginExpiredWarning()
                                    }
                                    ErrorCode.FORBIDDEN -> {
                                        AppHelper.showAlert(
                                                this,
                                                R.string.warning_device_owner_revoked_access_permission,
                                                DialogInterface.OnClickListener { dialog, _ ->
                                                    finish()
                                                })
                                    }
                                    else -> {
                                        toErrorObj?.let {
                                            if (it.code >= 500) {
                                                AppHelper.showAlert(
                                                        this,
                                                        R.string.warning_server_error
                                                )
                                            }
                                        }
                                    }
                                }
                            } else if (it is ConnectException) {
                                AppHelper.showAlert(
                                        this,
                                        R.string.warning_network_timeout
                                )
                            }
                        })
            )
        }

        viewModel.getDeviceRef()?.get()?.getDevice()?.deviceName?.let {
            toolbar.title = it
        }
        // Prompt for a firmware update while the device is reachable
        viewModel.getDeviceRef()?.get()?.checkFirmwareUpdate()?.andThen(Observable.fromCallable { viewModel.shouldPromptFirmwareUpdate() })?.observeOn(AndroidSchedulers.mainThread())
                ?.let {
                    it.subscribeBy(
                            onError = errorHandler,
                            onNext = { isOutdated ->
                                val robotStatus = requireNotNull(viewModel.getDeviceStateSubjectRef().value) { return@subscribeBy }
                                if (isOutdated && robotStatus != RobotStatus.OFFLINE
                                        && robotStatus != RobotStatus.SPEECH_UPDATING
                                        && robotStatus != RobotStatus.FIRMWARE_UPDATING
                                        && robotStatus != RobotStatus.CONNECTING) {
                                    if (viewModel.getDeviceRef()?.get()?.isOwner() == true) {
                                        viewModel.getDeviceRef()?.get()?.getDevice()?.deviceId?.let {
                                            AppHelper.showAlert(this,
                                                    R.string.warning_firmware_update_owner, DialogInterface.OnClickListener { dialog, which ->
                                                openFirmwareUpdate(this, dialog, which)
                                            })
                                        }
                                    } else {
                                        AppHelper.showAlert(this,
                                                R.string.warning_firmware_update_user, DialogInterface.OnClickListener { dialog, which ->
                                            onBackPressed()
                                        })
                                    }
                                }
                            }
                    )?.let {
                        disposables.add(it)
                    }

                }

    }

  /**
   * Attaches to the controller and refreshes status first. Map layers need the map ref,
   * controller, sweep map, track cache and dyeing map; any missing one returns early, skipping
   * delegates, the redraw ticker and the red dot.
   */
  override fun onStart() {
    super.onStart()
    viewModel.attachToDeviceController()
    viewModel.refreshDeviceStatus()
    val mapRef = viewModel.getMapRef()
    if (mapRef == null) {
      return
    }
    val deviceController = viewModel.getDeviceRef()?.get() ?: return
    val sweepMapData = deviceController.getDeviceState()?.sweepMapData ?: return
    val robotrackCache = viewModel.getDeviceRef()?.get()?.getDeviceState()
      ?.robotrackCache ?: return
    val dyeingMapData = viewModel.getDeviceRef()?.get()?.getDeviceState()
      ?.dyeingMapData ?: return
    mapView.initLayers(
      mapRef,
      WeakReference(sweepMapData),
      WeakReference(dyeingMapData),
      WeakReference(robotrackCache),
      WeakReference(this)
    )
    // The start scale is twice the density: density 3 gives 6.
    val scale = resources.displayMetrics.density * 2.0f
    mapView.setScale(scale, false)
    mapView.setMopForbiddenFeatureSupport(viewModel.hasWaterBox())
    mapView.setLayersVisible(true)
    // Runs once per instance. Vacuums get delegates on their widgets; SDP devices in one flavor
    // get the SDP bar; other devices hide the vacuum controls.
    if (!mapReady) {
      mapReady = true
      //setup views for each device controller
      if (viewModel.getDeviceDirection() == DeviceType.VACUUM) {
        widgetSdpOperation.visibility = View.GONE
        widgetVacuumOperation.delegate = WeakReference(this)
        widgetSweepDirection.delegate = WeakReference(this)
        widgetFanMode.delegate = WeakReference(this)
        widgetVacuumFeatureState.delegate = WeakReference(this)
        widgetVacuumFeatureState.shouldShowWaterBox = viewModel.hasWaterBox()
        widgetMoreFunction.delegate = WeakReference(this)
        widgetVacuumImageControlPanel.delegate = WeakReference(this)
        widgetVacuumMopMode.delegate = WeakReference(this)
        widgetVacuumMopMode.visibility = if (viewModel.isSmartPartitionSupported()) {
          View.VISIBLE
        } else {
          View.GONE
        }
        widgetMoreFunction.setDeviceViewModel(WeakReference(viewModel))
        widgetVacuumSmartPartitionAreaConfig.delegate = WeakReference(this)
      } else if (viewModel.getDeviceDirection() == DeviceType.SDP &&
        BuildFlavor.instance.isRobohome
      ) {
        widgetSdpOperation.delegate = WeakReference(this)
        widgetVacuumOperation.visibility = View.GONE
        widgetSdpOperation.visibility = View.VISIBLE
        widgetFanMode.visibility = View.GONE
        widgetSweepDirection.visibility = View.GONE
        imageLoadMap.visibility = View.GONE
        widgetMoreFunction.visibility = View.GONE
        widgetVacuumFeatureState.visibility = View.GONE
        widgetVacuumMopMode.visibility = View.GONE
      } else {
        widgetVacuumOperation.visibility = View.GONE
        widgetFanMode.visibility = View.GONE
        widgetSweepDirection.visibility = View.GONE
        imageLoadMap.visibility = View.GONE
        widgetMoreFunction.visibility = View.GONE
        widgetVacuumFeatureState.visibility = View.GONE
        widgetVacuumMopMode.visibility = View.GONE
      }
    }
    // These two delegates are set on every start, outside the one-time block.
    widgetOperationConfirm.delegate = WeakReference(this)
    widgetManualControlWidget.delegate = WeakReference(this)
    viewModel.refreshAllViews(true)
    viewModel.startRadicalMode()

    // Redraw the map every 50 ms on the main thread
    taskHandle = Observable.interval(50, TimeUnit.MILLISECONDS, Schedulers.computation())
      .observeOn(AndroidSchedulers.mainThread())
      .onErrorResumeNext { _: Throwable -> Observable.just(-1L) }
      .subscribeBy(onNext = {
        this.mapView.updateAnimation()
      }).apply {
        disposables.add(this)
      }
    //Red-dot
    val showRedDot = run {
      //Step 1, Determine whether the settings button shows a red dot
      if (viewModel.getDeviceRef()?.get()?.isOwner() != true) {
        return@run false
      }
      if (!(viewModel.getDeviceRef()?.get()?.getDeviceState()
          ?.shouldUpdateFirmware == true
          || viewModel.getDeviceRef()?.get()?.getDeviceState()
          ?.shouldUpdateConsumables == true)
      ) {
        return@run false
      }
      if ((viewModel.getDeviceRef()?.get()?.getStateSubject()?.value
          === RobotStatus.OFFLINE)
        || (viewModel.getDeviceRef()?.get()?.getStateSubject()?.value
          === RobotStatus.CONNECTING)
      ) {
        return@run false
      }
      val updateTaskId = viewModel.getDeviceRef()?.get()?.getDevice()?.deviceId
      //Step 2, Determine if you need to prompt the user
      if (updateTaskId != null && viewModel.getDeviceRef()?.get()?.let {
          it.getDeviceState().shouldUpdateFirmware || it.getDeviceState().shouldUpdateConsumables
        } == true) {
        val shouldShowDialog = (viewModel.shouldPromptFirmwareUpdate() &&
          (viewModel.getDeviceRef()?.get()?.getDeviceState()
            ?.shouldUpdateFirmware == true
            && (viewModel.getDeviceRef()?.get()?.getFirmwareUpdatingSubject()
            ?.value == false)))
        if (shouldShowDialog) {
          AppHelper.showConfirmDialog(this,
            R.string.activity_device_warning_new_firmware_available,
            R.string.button_update_now,
            R.string.button_update_later,
            { dialog: DialogInterface, _: Int ->
              dialog.dismiss()
              //user clicked to upgrade firmware now
              viewModel.setNormalMode()
              // The update screen gets the device id under the same key string as
              // INTENT_DEVICE_ID.
              startActivity(Intent(this, FirmwareUpdateActivity::class.java).apply {
                `package` = packageName
                putExtra("INTENT.INTENT_DEVICE_ID", updateTaskId)
              })
            }, { dialog: DialogInterface, _: Int ->
              dialog.dismiss()
            })
        }
      }
      true
    }
    toolbar.setRightButton2Image(
      if (showRedDot) R.mipmap.activity_device_setting_with_red_dot
      else R.mipmap.activity_device_setting_without_red_dot
    )
  }

    // endregion fields

    // region overrides
    override fun onStop() {
        // The presenter returns to normal mode, and removing the ticker also disposes it, pairing
        // with onStart.
        super.onStop()
        viewModel.setNormalMode()
        taskHandle?.let { disposables.remove(it) }
    }
    // endregion overrides

    // region callbacks
    override fun onEditFinished() {
        // Closes all three popups and the more panel, then refreshes the operation buttons.
        widgetFanMode.setSettingVisibility(false)
        widgetSweepDirection.setSettingVisibility(false)
        widgetVacuumMopMode.setSettingVisibility(false)
        if (widgetMoreFunction.visibility == View.VISIBLE) {
            widgetMoreFunction.startAnimation(hideAnimation)
            widgetMoreFunction.visibility = View.INVISIBLE
        }
        widgetVacuumOperation.refreshButtonState()
    }
    // endregion callbacks

    // region smart partition
    override fun onSmartPartition() {
        // With the guide due, it shows and the firmware, status, dyeing and cleaning checks are
        // skipped; the map size check below applies to both paths.
        val guideSupported = BuildFlavor.instance.isGuideSupported
        val shouldShowGuide = guideSupported
                && GuideSettings.instance.shouldShowSmartPartitionGuide()
        if (shouldShowGuide) {
            guideWidget.delegate = WeakReference(this)
            guideWidget.showSmartPartitionGuide()
            guideWidget.visibility = View.VISIBLE
        } else {
            // check parameters
            if (!viewModel.isSmartPartitionVersionSupported()) {
                AppHelper.showToast(this, R.string.activity_sweep_partition_warning_smart_partition_firmware_require)
                return
            }
            busyStateWarning()?.let { AppHelper.showToast(this, it); return }
            val dyeing = viewModel.isDyeingInProgress()
            if (dyeing && !viewModel.navigating) {
                AppHelper.showToast(this, R.string.activity_device_warning_current_state_disabled_smart_partition)
                return
            }
            val cleanAllowed = viewModel.isCleanAllowed()
            if (!cleanAllowed) {
                AppHelper.showToast(this, R.string.activity_device_warning_smart_partition_is_disabled)
                return
            }
        }

        // a non-empty map is required
        val mapSize = viewModel.getMapRef()?.get()?.size

        if (mapSize == null || mapSize.x == 0 || mapSize.y == 0) {
            AppHelper.showToast(this, R.string.activity_device_warning_smart_partition_no_map)
            return
        }

        onMoreFunc()
        setOperationPanelVisible(true)

        editMode = MapEditMode.SMART_PARTITION
        widgetVacuumImageControlPanel.visibility = View.VISIBLE
        widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION)

        widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)
        widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)

        hideStatusWidgets()

        toolbar.setTitle(R.string.activity_device_title_smart_partition)
        mapView.showSmartAreaLayers()

        // process map and prompt
        dialog?.dismiss()

        // This loader is not stored in dialog; the dyeing handlers receive it directly.
        val dlg = LoadingDialog.Builder(this)
                .build()


        val dyeingMapSubscription = viewModel.getDyeingTimerOrNull()
                .observeOn(AndroidSchedulers.mainThread())
                .let {
                    it.subscribeBy(
                            PartitionMapErrorHandler(dlg, this),
                            SmartPartitionMapLoader(dlg, this)
                    )
                }

        // This subscription is not stored in `taskHandle`, so the removal in onStop does not
        // reach it.
        disposables.add(dyeingMapSubscription)

        subscribeSmartAreaProperties()

    }
    // endregion smart partition

    override fun onTitleBarAction(element: TitleBarAction ) {
        if( element == TitleBarAction.BACK ) {
            finish()
        }

        if( element == TitleBarAction.RIGHT_BUTTON_TWO) {
            var deviceId = viewModel.getDeviceRef()?.get()?.getDevice()?.deviceId
            if (deviceId != null) {
                val intent = Intent(this, DeviceSettingActivity::class.java)
                deviceId = viewModel.getDeviceRef()?.get()?.getDevice()?.deviceId
                intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                startActivityForResult(intent, 1)
            }
        }

        // Sharing needs a device id and a map. The dyeing layer is drawn only when cleaning is
        // allowed outside targeted or manual runs. The path comes from smartSweeping during smart
        // sweeps with cleaning allowed, or plain sweeps.
        if( element == TitleBarAction.RIGHT_BUTTON_ONE ) {
            val mapCache = viewModel.getMapRef()?.get()
            val deviceId = viewModel.getDeviceRef()?.get()?.getDevice()?.deviceId

            if (deviceId != null && mapCache != null) {
                val deviceData = viewModel.getDeviceRef()?.get()?.getDeviceState()
                val regions = deviceData?.regions
                val status = viewModel.getDeviceRef()?.get()?.getStateSubject()?.value

                // The dyeing layer is only drawn when no targeted or manual run is going on
                val bMapCache = if (viewModel.isCleanAllowed()
                        && status !in listOf(RobotStatus.SWEEP_SPOT, RobotStatus.SWEEP_SPOT_PAUSED,
                                RobotStatus.REGION_SWEEP, RobotStatus.REGION_SWEEP_PAUSED,
                                RobotStatus.DRAWING_SWEEP, RobotStatus.DRAWING_SWEEP_PAUSED,
                                RobotStatus.MANUAL_MOVE)) {
                    deviceData?.dyeingMapData
                } else {
                    null
                }

                val bPath = if (viewModel.isCleanAllowed()
                        && status in listOf(RobotStatus.SMART_SWEEP, RobotStatus.SMART_SWEEP_PAUSE)) {
                    deviceData?.smartSweeping
                } else if (status in listOf(RobotStatus.SWEEPING, RobotStatus.SWEEPING_PAUSED)) {
                    deviceData?.smartSweeping
                } else {
                    null
                }

                val forbiddens = ArrayList<RegionMqttModel>()
                regions?.forEach{
                    if (it.type == RegionType.FORBIDDEN || it.type == RegionType.MOP_FORBIDDEN) {
                        forbiddens.add(it)
                    }
                }

                // A region sweep shows all regions, otherwise only the forbidden ones
                val rRegions =
                        if (status in listOf(RobotStatus.REGION_SWEEP_PAUSED, RobotStatus.REGION_SWEEP)) {
                            regions
                        } else {
                            forbiddens
                        }

                val dock = deviceData?.dock
                val virtualWall = deviceData?.virtualWall
                val tracks = deviceData?.robotrackCache?.tracks

                val bmp = MapRenderer.compose(
                        this, mapCache, bMapCache, dock, virtualWall,
                        rRegions, tracks, false, bPath, bMapCache != null
                )

                // The bitmap goes through ExtraStore instead of the intent; area and duration
                // default to 0 when their subjects have no value.
                if (bmp != null) {
                    ExtraStore.put("SHARE_BITMAP", bmp)
                    val intent = Intent(this, ShareActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", viewModel.getDeviceRef()?.get()?.getDevice()?.deviceId)
                    val percentage = viewModel.getSweepPercentSubjectB()?.value ?: 0
                    intent.putExtra("AREA", UnitConverter.convertAreaForDisplay(percentage).toString())
                    val duration = viewModel.getSweepTimeSubject()?.value ?: 0
                    intent.putExtra("DURATION", duration.toString())
                    startActivity(intent)
                } else {
                    AppHelper.showToast(this, R.string.activity_device_warning_unable_to_share)
                }
            }
        }

    }

    /**
     * Posts the region highlight to the UI thread.
     */
    override fun setZones(zones: List<RegionMqttModel>) {
        runOnUiThread {
            showRegionsOnMap(this, zones)
        }
    }

    override fun notifyDirectionChanged(direction: SweepDirection) {
        // Checks run in order: remote control, spot cleaning, speech or firmware updating,
        // firmware version, then offline. An offline device with old firmware therefore shows the
        // firmware message. Owners may open the update screen from the confirm dialog.
        if (viewModel.isRemoteControlEnabled()) {
            AppHelper.showAlert(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        if (viewModel.getDeviceStateSubjectRef().value == RobotStatus.SWEEP_SPOT ||
            viewModel.getDeviceStateSubjectRef().value == RobotStatus.SWEEP_SPOT_PAUSED) {
            AppHelper.showAlert(this, R.string.activity_device_warning_unable_set_sweep_direction_at_spot_clean)
            return;
        }
        if (viewModel.getDeviceStateSubjectRef().value == RobotStatus.SPEECH_UPDATING) {
            AppHelper.showAlert(this, R.string.activity_device_warning_voice_updating_forbid_operating)
            return
        }
        if (viewModel.getDeviceStateSubjectRef().value == RobotStatus.FIRMWARE_UPDATING) {
            AppHelper.showAlert(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
            return
        }
        if (!viewModel.isFirmwareAtLeastMinE()){
            val isCurrentDevice = viewModel.getDeviceRef()?.get()?.isOwner() ?: false
            if (isCurrentDevice) {
                AppHelper.showConfirmDialog(
                    this,
                    R.string.activity_device_warning_drawing_sweep_firmware_require_for_owner,
                    R.string.button_upgrade,
                    R.string.button_cancel,
                    { dialog, which -> openFirmwareUpdate(this, dialog, which) },
                    { _, _ -> }
                )
            } else {
                AppHelper.showAlert(this, R.string.activity_device_warning_drawing_sweep_firmware_require_for_user)
            }
            return;
        }
        if (viewModel.getDeviceStateSubjectRef().value == RobotStatus.OFFLINE ||
                viewModel.getDeviceStateSubjectRef().value == RobotStatus.CONNECTING) {
            AppHelper.showAlert(this, R.string.warning_device_is_offline)
            return
        }
        viewModel.setDeviceDirection(direction)
        widgetSweepDirection.setSweepDirection(direction)
    }

    /**
     * A missing status counts as ONLINE. Mop no-go areas show while no dyeing run is active, or
     * during one in MOP mode; dyeing in SWEEP mode hides them.
     */
    override fun updateSweepMopMode(mode: SweepType) {
        if (viewModel.hasWaterBox()) widgetVacuumFeatureState.updateState(waterMark = mode == SweepType.MOP)
        val state = (viewModel.getDeviceStateSubjectRef().value ?: RobotStatus.ONLINE)
        widgetDeviceState.updateState(mode, state)
        mapView.setShowMopForbidden(!viewModel.isDyeingInProgress() || (viewModel.isDyeingInProgress() && mode == SweepType.MOP))
    }

    /**
     * Posts updateSweepView to the UI thread.
     */
    override fun refresh() {
        runOnUiThread {
            updateSweepView(this)
        }
    }

    /**
     * Posts the map index change to the UI thread.
     */
    override fun setMapMode(index: Int) {
        runOnUiThread {
            setMapIndex(this, index)
        }
    }

    /**
     * Maps fan modes to icons: SILENCE 1, NORMAL 2, HIGH 3, FULL 4, others 2; the same bitmap goes
     * to the panel and the map.
     */
    override fun updateSweepFanMode(mode: FanMode) {
        widgetFanMode.setFanMode(mode)
        var icon = when (mode) {
            FanMode.NORMAL -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_2)
            FanMode.SILENCE -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_1)
            FanMode.HIGH -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_3)
            FanMode.FULL -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_4)
            else -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_2)
        }
        widgetVacuumImageControlPanel.setSweepFanMode(icon)
        mapView.setSweepFanMode(icon)
    }

    /**
     * Uses the same allowed statuses as partitionEditRefused, but warns with an alert instead of a
     * toast. The area config then opens on the mop page and the confirm bar hides.
     */
    override fun onSmartPartitionAreaMopModeClick() {
        val state = viewModel.getDeviceStateSubjectRef().value
        // Partitions may only be edited while the robot is idle or docked
        val lightningState = listOf(RobotStatus.IDLE, RobotStatus.CHARGING, RobotStatus.BATTERY_FULL)
        if (!lightningState.contains(state)) {
            AppHelper.showAlert(this, R.string.activity_device_warning_edit_smart_partition_not_allowed)
            return
        }
        if (this::widgetVacuumSmartPartitionAreaConfig.isInitialized) {
            widgetVacuumSmartPartitionAreaConfig.visibility = View.VISIBLE
            widgetVacuumSmartPartitionAreaConfig.showMode(PartitionAreaMode.MOP_MODE)
        }
        if (this::widgetOperationConfirm.isInitialized) {
            widgetOperationConfirm.visibility = View.GONE
        }
    }

    @JvmField
    var regionType: MapEditMode = MapEditMode.NONE

    // Type of the region that the add button creates while editing regions.
    private var addRegionType: RegionType = RegionType.FORBIDDEN

    /**
     * The two setRegionType overloads differ only by parameter type: this one sets regionType, the
     * other sets addRegionType.
     */
    fun setRegionType(type: MapEditMode) {
        regionType = type
    }

    /**
     * Sets the type onAddClick uses in forbidden-area editing; updateMapEditMode can reach it from
     * inside mapView.apply.
     */
    fun setRegionType(type: RegionType) {
        addRegionType = type
    }

    // Redraws the map layers from the data the device already holds.
    fun refreshFromStatic() {
        viewModel.refreshAllViews()
    }

    /**
     * Asks the device controller for the whole map; nothing happens without a device.
     */
    fun refreshMap() {
        viewModel.getDeviceRef()?.get()?.requestEntireMap()
    }

    /**
     * Sends the robot home through the presenter; onBackHomeRequested forwards here.
     */
    override fun onBackHome() {
        viewModel.backHome()
    }

    override fun onBackHomeRequested() {
        onBackHome()
    }

    /**
     * Hides manual control, then onCancelClick leaves editing and restores the normal view.
     */
    override fun onBackManualRequested() {
        setManualControlVisible(false)
        onCancelClick()
    }

    /**
     * Goes through onSpotClean, so the same guide and status checks apply.
     */
    override fun onSpotMoveRequested() {
        onSpotClean()
    }

    /**
     * Forwards to onDirectionTouch, where direction is the action code and the permission and
     * status checks run.
     */
    override fun steer(direction: Int, horizontal: Double, vertical: Double, enabled: Boolean) {
        onDirectionTouch(direction, horizontal, vertical, enabled)
    }

    /**
     * Toggles the more panel and starts an edge sweep without status checks here.
     */
    override fun onEdgeSweep() {
        onMoreFunc()
        viewModel.startEdgeSweep()
    }

    /**
     * Adds a wall, door or region by editMode; forbidden editing adds addRegionType, which
     * defaults to FORBIDDEN.
     */
    override fun onAddClick() {
        when (editMode) {
            MapEditMode.VIRTUAL_WALL -> mapView.addVirtualWall()
            MapEditMode.SMART_PARTITION -> mapView.addSmartDoor()
            MapEditMode.SWEEP_AREA -> mapView.addRegion(RegionType.SWEEP)
            MapEditMode.FORBIDDEN_AREA -> mapView.addRegion(addRegionType)
            else -> {}
        }
    }

    /**
     * Removes the map's selected region.
     */
    override fun onDeleteClick() {
        mapView.removeSelectedRegion()
    }

    /**
     * Smart partition editing uses the area rename flow; other modes use the region rename dialog.
     */
    override fun onNameClick() {
        if (editMode == MapEditMode.SMART_PARTITION) showRenameAreaDialog() else showRegionNameDialog()
    }

    /**
     * This loader is not stored in dialog; it closes on error, and on success it goes to
     * SmartAreaChooseResult.
     */
    override fun onSmartPartitionAreaChooseClick() {
        val loading = LoadingDialog.Builder(this).build()
        disposables.add(viewModel.querySmartArea()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { loading.dismiss() }, onSuccess = SmartAreaChooseResult(loading, this)))
    }

    /**
     * These dialog callbacks only dismiss their dialog; they keep the builder calls above uniform.
     */
    private fun onFirmwareUpdateCancelled(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }

    private fun onFirmwareUpdateNoticeAcknowledged(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }

    private fun onClearMapCancelled(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }

    private fun onLoadMapCancelled(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }

    private fun dismissRenameDialog(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }

    // The mop no-go warning is shown once; the editor is already open underneath.
    private fun onMopForbiddenConfirmed(dialog: DialogInterface, i: Int) {
        GuideSettings.instance.markMopForbiddenWarningShown()
        dialog.dismiss()
    }

    // Keeps the bound device id, which onCreate reads back after a restart.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(INTENT_DEVICE_ID, viewModel.getDeviceRef()?.get()?.getDevice()?.deviceId)
    }
}
