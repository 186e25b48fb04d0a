package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.graphics.BitmapFactory
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.appcompat.app.AlertDialog
import app.activity.BaseActivity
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
import app.map.MapEditMode2
import app.map.MapTouchListener
import app.map2.Line
import app.map2.Pose
import app.mqtt.model.FanMode
import app.mqtt.model.MopMode
import app.mqtt.model.RobotStatus
import app.mqtt.model.SweepDirection
import app.ui.AppHelper
import app.ui.widget.TitleBarListener
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks

class DeviceActivity : BaseActivity(), TitleBarListener, ActivityCallbackJ, ActivityCallbackD,
        ActivityCallbackH, ActivityCallbackR, ActivityCallbackT, MapViewCallbacks, ActivityCallbackA,
        ConfirmCallback, MapTouchListener, ActivityCallbackL, EditListener, View.OnClickListener,
        MapChangeListener, DeviceListener.DeviceMenuCallback, ActivityCallbackF,
        ActivityCallbackE, GuideStepListener {
    /**
     * Slides the view down by its own full height, from 0 to 1 on the Y axis, so it leaves through
     * its bottom edge.
     */
    private val hideAnimation: TranslateAnimation =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)

    private var subscription: m5.b_2? = null
    private lateinit var viewModel: DevicePresenter

    private var alertDialog: DeviceListener? = null
    private var editMode: MapEditMode = MapEditMode.NONE

    private lateinit var mapView: MapView

    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    private lateinit var widgetVacuumOperation: VacuumOperationWidget
    private lateinit var widgetVacuumMopMode: VacuumMopModeWidget
    private lateinit var widgetFanMode: VacuumFanModeWidget
    private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget
    private lateinit var widgetMoreFunction: VacuumMoreFuncWidget
    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    private lateinit var widgetVacuumSmartPartitionAreaConfig: VacuumSmartPartitionAreaConfigWidget

    companion object

    override fun onEditModeChanged(open: Boolean) {

        if (open) {
            widgetVacuumImageControlPanel.applyControlMode(MapEditMode2.SMART_PARTITION_AREA_LABEL)
            // With no area selected, or no mode set on it, the panel shows NORMAL for fan and mop.
            val selectFanMode = mapView.selectedAreaFanMode ?: FanMode.NORMAL
            val selectMopMode = mapView.selectedAreaMopMode ?: MopMode.NORMAL
            widgetVacuumImageControlPanel.setSmartAreaFanMode(selectFanMode)
            widgetVacuumImageControlPanel.setSmartAreaMopMode(selectMopMode)

        } else {
            widgetVacuumImageControlPanel.applyControlMode(MapEditMode2.SMART_PARTITION_AREA_CHOOSE)

        }
        // Both branches end with the area config hidden and the confirm widget shown.
        widgetVacuumSmartPartitionAreaConfig.setVisibility(View.GONE)
        widgetOperationConfirm.setVisibility(View.VISIBLE)


    }

    override fun setRobotPose(pose: Pose) {
        // Posted to the UI thread so the map view is only touched on the main thread, whatever
        // thread calls in.
        runOnUiThread { updateRobotPose(this, pose) }
    }

    override fun onSmartPartitionRecalc() {

        widgetVacuumImageControlPanel.applyControlMode(MapEditMode2.SMART_PARTITION_RECLAC)
        // The panel mode is set first so the change applied next picks up the recalc mode.
        applyControlModeChange()

    }

    override fun setChargerPose(dock: Pose) {
        // Posted to the UI thread for the same reason as the robot pose.
        runOnUiThread { applyDockPose(this, dock) }
    }

    override fun setVirtualWalls(walls: ArrayList<Line>) {
        // Posted to the UI thread for the same reason as the robot pose.
        runOnUiThread { showWallsOnMap(this, walls) }

    }

    override fun onMopModeChanged(mode: MopMode) {
        widgetVacuumMopMode.setMopMode(mode)
        // Any mode without its own image falls back to the normal image. One decoded bitmap is
        // shared by the panel and the map.
        val bitmap = when (mode) {
            MopMode.NONE -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_none)
            MopMode.NORMAL -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_normal)
            MopMode.SLOW -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_slow)
            MopMode.FAST -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_fast)
            MopMode.MAX -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_max)
            else -> {
                BitmapFactory.decodeResource(resources, R.mipmap.activity_device_mop_mode_normal)
            }

        }
        widgetVacuumImageControlPanel.setMopMode(bitmap)
        mapView.setMopMode(bitmap)
    }

    override fun onSmartAreaMopModeChanged(mode: MopMode) {//智能分区的拖布模式
        mapView.setSelectedAreaMopMode(mode)
        widgetVacuumImageControlPanel.setSmartAreaMopMode(mode)
        widgetVacuumSmartPartitionAreaConfig.setVisibility(View.GONE)
        widgetOperationConfirm.setVisibility(View.VISIBLE)
    }

    override fun onSweepDirectionChanged(direction: SweepDirection) {
        widgetSweepDirection.setSweepDirection(direction)
    }

    override fun closeFanAndMopSettings() {
        widgetFanMode.setSettingVisibility(false)
        widgetVacuumMopMode.setSettingVisibility(false)
        // Animates only if visible, so a hidden panel is not slid out again. The more-function
        // icon is reset either way.
        if (widgetMoreFunction.getVisibility() == View.VISIBLE) {
            widgetMoreFunction.startAnimation(hideAnimation)
            widgetMoreFunction.setVisibility(View.INVISIBLE)
        }
        widgetVacuumOperation.setMoreFuncImageResource(R.mipmap.activity_device_more_func)
    }

    override fun closeFanAndSweepSettings() {
        widgetFanMode.setSettingVisibility(false)
        widgetSweepDirection.setSettingVisibility(false)
        // Same rule as above: animate only when visible, always reset the icon.
        if (widgetMoreFunction.getVisibility() == View.VISIBLE) {
            widgetMoreFunction.startAnimation(hideAnimation)
            widgetMoreFunction.setVisibility(View.INVISIBLE)
        }
        widgetVacuumOperation.setMoreFuncImageResource(R.mipmap.activity_device_more_func)
    }

    override fun onMoreFunctionClicked() {
        if (!viewModel.isMoreFunctionSupported) {
            // A missing device counts as not the owner, so only the acknowledge dialog is offered.
            val owner = viewModel.deviceRef?.get()?.isCurrentDevice == true
            val activity = this
            // Only the owner gets a cancel choice and a confirm that starts the firmware update
            // path.
            if (owner) {
                AlertDialog.Builder(this)
                        .setMessage(R.string.warning_firmware_update_owner)
                        .setNegativeButton(android.R.string.cancel) { di, i -> onFirmwareUpdateCancelled(di, i) }
                        .setPositiveButton(android.R.string.ok) {
                            di, i ->
                            onFirmwareUpdateConfirmed(
                                    activity = activity,
                                    di = di,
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
            // When supported, the panel is hidden and buttons refreshed before sweeping resumes.
            widgetMoreFunction.setVisibility(View.INVISIBLE)
            widgetVacuumOperation.refreshButtonState()
            viewModel.resumeSweep()
        }
    }

    /**
     * Guards run in order and the first failing one stops the action: view-only, then connection,
     * then robot state. Action codes are 0 target point, 1 goal point, 2 room point, 3 spot
     * target; any other code passes every guard and then does nothing.
     */
    override fun onMapActionRequested(action: Int, x: Double, y: Double, checked: Boolean) {
        if (viewModel.deviceRef?.get()?.device?.isViewOnly == true) {
            AppHelper.showOkDialog(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        viewModel.deviceRef?.get()?.let {
            // The connection warning shows only while retries remain; once the retry limit is
            // reached the request falls through to the state checks below.
            if (!it.isConnected && !it.isRetryLimitReached) {
                AppHelper.showOkDialog(this, R.string.warning_mqtt_connection_error)
                return
            }
        }
        // With no state published yet the request is dropped without any dialog.
        val state = viewModel.deviceStateSubjectRef.value ?: return
        when (state) {
            RobotStatus.OFFLINE, RobotStatus.CONNECTING -> {
                AppHelper.showOkDialog(this, R.string.activity_device_warning_device_offline_operation_not_execute)
                return
            }
            RobotStatus.SPEECH_UPDATING -> {
                AppHelper.showOkDialog(this, R.string.activity_device_voice_warning_operate_denied)
                return
            }
            RobotStatus.FIRMWARE_UPDATING -> {
                AppHelper.showOkDialog(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
                return
            }
            else -> {
                when (action) {
                    0 -> {
                        viewModel.deviceRef?.get()?.setTargetPoint(x, y)
                    }
                    1 -> {
                        if (checked) {
                            viewModel.deviceRef?.get()?.setGoalPoint(x, y, true)
                        } else {
                            viewModel.deviceRef?.get()?.setGoalPoint(x, y, false)
                        }

                    }
                    2 -> {
                        if (checked) {
                            viewModel.deviceRef?.get()?.setRoomPoint(x, y, true)
                        } else {
                            viewModel.deviceRef?.get()?.setRoomPoint(x, y, false)
                        }

                    }
                    3 -> {
                        viewModel.deviceRef?.get()?.setSpotTarget(x, y)
                    }
                }
            }
        }
    }

    override fun showMessage(msg: String) {
        AppHelper.showMessageDialog(this, msg)
    }

    override fun onGuideDismissed() {

        // Closing the guide pauses sweeping.
        viewModel.pauseSweep()
    }


    /**
     * The menu is dismissed first so no warning dialog opens on top of it.
     */
    override fun onClearMapClicked() {
        alertDialog?.dismiss()
        //试用模式 是无法进行清除地图的操作
        if (viewModel.deviceRef?.get()?.device?.isTrial == true) {
            AppHelper.showOkDialog(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }

        //判断设备是否在线
        if (viewModel.deviceStateSubjectRef.value == RobotStatus.OFFLINE || viewModel.deviceStateSubjectRef.value == RobotStatus.CONNECTING) {
            AppHelper.showOkDialog(this, R.string.warning_device_is_offline)

            return
        }
        if (!viewModel.isCompleteWithMinimumFirmwareCodeExtension) {
            // Only an explicit false picks the user text; a missing device gets the owner text.
            val string = if (viewModel.deviceRef?.get()?.isCurrentDevice == false) R.string.warning_firmware_update_user else R.string.warning_firmware_update_owner
            AppHelper.showOkDialog(this, string)
            return
        }
        // State is read from the device's own subject, not the presenter's. With no device it is
        // null and falls to the else branch, so the confirm dialog still shows.
        val state = viewModel.deviceRef?.get()?.stateSubject?.value
        val activity = this
        when (state) {
            RobotStatus.SPEECH_UPDATING -> AppHelper.showOkDialog(this, R.string.activity_device_warning_voice_updating_forbid_operating)
            RobotStatus.FIRMWARE_UPDATING -> AppHelper.showOkDialog(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
            else -> AppHelper.showConfirmDialog(this, R.string.activity_device_setting_warning_confirm_clear_map, { di, i -> onDiscardConfirmed(activity, di, i) }, { di, i -> onClearMapCancelled(di, i) })
        }
    }

}
