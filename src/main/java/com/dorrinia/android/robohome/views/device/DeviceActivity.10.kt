package com.dorrinia.android.robohome.views.device

import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.ImageView
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.EditMode
import com.dorrinia.android.robohome.views.controls.map_view.ErrorCode
import com.dorrinia.android.robohome.views.controls.map_view.MapGestureMode
import com.dorrinia.android.robohome.views.controls.map_view.MapToolMode
import com.dorrinia.android.robohome.views.controls.map_view.MapView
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
import map.DeviceActivityCallback
import map.DeviceMenu
import map.DeviceState
import app.map.MapChangeListener
import map.MapEditMode
import app.map.MapEditMode2
import app.mqtt.model.FanSpeed
import app.mqtt.model.RobotStatus
import app.mqtt.model.SweepFanMode
import app.ui.AppHelper
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarListener

/**
 * Device screen that joins the map view with the vacuum widgets and handles their callbacks. The
 * flag editMode holds which map editor the confirm button currently finishes.
 */
class DeviceActivity : BaseActivity(),
    TitleBarListener,
    ActivityCallbackJ,
    ActivityCallbackD,
    ActivityCallbackH,
    ActivityCallbackR,
    ActivityCallbackT,
    ErrorCode,
    ActivityCallbackA,
    ConfirmCallback,
    DeviceActivityCallback,
    ActivityCallbackL,
    EditListener,
    View.OnClickListener,
    MapChangeListener,
    DeviceMenu.DeviceMenuCallback,
    ActivityCallbackF,
    ActivityCallbackE,
    GuideStepListener {

    private lateinit var toolbar: CenterToolbar

    private lateinit var viewModel: DeviceState
    private lateinit var mapView: MapView

    private var dialog: LoadingDialog? = null

    // region vacuum widgets
    private lateinit var widgetVacuumOperation: VacuumOperationWidget
    private lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget
    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    private lateinit var widgetVacuumInfo: VacuumInformationWidget
    private lateinit var widgetFanMode: VacuumFanModeWidget
    private lateinit var widgetVacuumMopMode: VacuumMopModeWidget
    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget
    private lateinit var widgetDeviceState: DeviceStateWidget
    private lateinit var imageLoadMap: ImageView

    private var editMode = MapEditMode.NONE

    /**
     * Checks run in a fixed order, so the remote-control warning wins over every status warning.
     * The widget changes only after all checks pass, and it changes before the request goes out.
     */
    override fun onMopModeSelected(mode: FanSpeed) {
        if (viewModel.isRemoteControlEnabled()) {
            AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        if (viewModel.robotStatus.W() == RobotStatus.FIRMWARE_UPDATING) {
            AppHelper.showWarning(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
            return
        }
        if (viewModel.robotStatus.W() == RobotStatus.SPEECH_UPDATING) {
            AppHelper.showWarning(this, R.string.activity_device_warning_voice_updating_forbid_operating)
            return
        }
        if (viewModel.robotStatus.W() == RobotStatus.OFFLINE || viewModel.robotStatus.W() == RobotStatus.CONNECTING) {
            AppHelper.showWarning(this, R.string.warning_device_is_offline)
            return
        }
        widgetVacuumMopMode.setMopMode(mode)
        viewModel.changeMopMode(mode)
    }

    /**
     * Each branch either returns early and stays in the current editor, or falls through to the
     * shared reset below that leaves edit mode.
     */
    override fun onMapConfirmClick() {
        // 随机体验账户禁止操作
        if (viewModel.isRemoteControlEnabled()) {
            AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        when (editMode) {
            MapEditMode.SPOT -> {
                val spotTarget = mapView.getSpotTargetLocation()
                if (spotTarget == null) {
                    AppHelper.showWarning(this, R.string.activity_device_warning_choose_point_to_start_spot_clean)
                    return
                }
                viewModel.startSpotSweep(spotTarget)
            }
            MapEditMode.VIRTUAL_WALL -> {
                // 保存虚拟墙数据
                val saveComplete = saveVirtualWalls()
                // A failed save keeps the wall editor open so the user can correct the walls.
                if (!saveComplete) return
            }
            MapEditMode.FORBIDDEN_AREA -> {
                val value = validateForbiddenAreas()
                if (!value) return
            }
            MapEditMode.SWEEP_AREA -> {
                // The label on the confirm button decides the action. When it reads the save text,
                // regions are refreshed and editing stays open. Any other label starts cleaning
                // the pending regions and closes the editor.
                if (widgetOperationConfirm.buttonOkText == resources.getString(R.string.activity_device_button_save)) {
                    refreshRegions()
                    return
                }
                startSweepPendingRegions()
            }
            MapEditMode.SMART_PARTITION -> {
                applyControlModeChange()
                mapView.setSmartAreaCleanOrderVisible(false)
                // From the partition edit or label sub-modes, confirm steps back to
                // SMART_PARTITION only. The editor stays open.
                if (widgetVacuumImageControlPanel.controlMode == MapEditMode2.SMART_PARTITION_EDIT ||
                    widgetVacuumImageControlPanel.controlMode == MapEditMode2.SMART_PARTITION_AREA_LABEL
                ) {
                    widgetVacuumImageControlPanel.applyControlMode(MapEditMode2.SMART_PARTITION)
                    return
                }
            }
            MapEditMode.DRAW_PATH -> {
                // Finishing an added track falls through and leaves edit mode.
                if (widgetVacuumImageControlPanel.controlMode == MapEditMode2.DRAWING_SWEEP_ADD) {
                    mapView.stopDrawingTrack()
                    widgetVacuumImageControlPanel.applyControlMode(MapEditMode2.DRAWING_SWEEP)
                    mapView.setDrawingEditEnabled(false)
                    submitEditedTracks()
                } else if (widgetVacuumImageControlPanel.controlMode == MapEditMode2.DRAWING_SWEEP_PICTURE) {
                    convertDrawing(mapView.drawingTrackBitmap)
                    widgetVacuumImageControlPanel.applyControlMode(MapEditMode2.DRAWING_SWEEP)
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

        // This reads controlMode before it is set to NONE below, so this step must stay ahead of
        // that reset. The smart area is reset only while the robot is sweeping or its sweep is
        // paused.
        if (widgetVacuumImageControlPanel.controlMode == MapEditMode2.SMART_PARTITION) {
            if (viewModel.deviceRef?.get()?.stateSubject?.W() == RobotStatus.SWEEPING) {
                mapView.resetSmartArea()
            } else if (viewModel.deviceRef?.get()?.stateSubject?.W() == RobotStatus.SWEEPING_PAUSED) {
                mapView.resetSmartArea()
            }
        }
        // clear user select smart area
        mapView.clearSmartArea()

        // From here the map, gestures and widgets go back to the normal device view.
        widgetVacuumImageControlPanel.applyControlMode(MapEditMode2.NONE)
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
        // The mop widget is shown only when the device can do smart partitioning.
        widgetVacuumMopMode.visibility =
            if (viewModel.isSmartPartitionCapable()) View.VISIBLE else View.GONE
        widgetVacuumInfo.visibility = View.VISIBLE
        widgetVacuumFeatureState.updateVisibility()
        imageLoadMap.visibility = View.VISIBLE
        // Falls back to the default name when the device reference, the device or its name is
        // null.
        val deviceName =
            viewModel.deviceRef?.get()?.device?.deviceName ?: getString(R.string.activity_device_center_default_device_name)
        toolbar.setTitle(deviceName)
        widgetVacuumOperation.refreshButtonState()
    }

    override fun onFanModeSelected(mode: SweepFanMode) {
        if (viewModel.isRemoteControlEnabled()) {
            AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        if (viewModel.robotStatus.W() == RobotStatus.SPEECH_UPDATING) {
            AppHelper.showWarning(this, R.string.activity_device_warning_voice_updating_forbid_operating)
            return
        }
        if (viewModel.robotStatus.W() == RobotStatus.FIRMWARE_UPDATING) {
            AppHelper.showWarning(
                this, R.string.activity_device_warning_firmware_updating_forbid_operating
            )
            return
        }
        if (viewModel.robotStatus.W() == RobotStatus.OFFLINE || viewModel.robotStatus.W() == RobotStatus.CONNECTING) {
            AppHelper.showWarning(this, R.string.warning_device_is_offline)
            return
        }
        // Any open loading dialog is closed before the new fan mode is applied.
        dialog?.dismiss()
        widgetFanMode.setFanMode(mode)
        viewModel.changeFanMode(mode)
    }

    /**
     * In remote-control mode only a first authority of "VIEW" blocks the action. Any other
     * authority goes on to the checks below.
     */
    override fun onOperationButtonClick() {
        // 随机体验账户禁止操作
        if (viewModel.isRemoteControlEnabled()) {
            val authority = viewModel.deviceRef?.get()?.device?.authorities?.get(0)
            if ("VIEW" == authority) {
                AppHelper.showWarning(this, R.string.activity_random_try_warning_no_operate_permission)
                return
            }
        }
        val device = viewModel.deviceRef?.get()
        // The connection warning shows only while a retry is still possible. Once the retry limit
        // is reached, or when there is no device, the status checks below still run.
        if (device != null && !device.isConnected() && !device.isRetryLimitReached()) {
            AppHelper.showWarning(this, R.string.warning_mqtt_connection_error)
            return
        }
        // A null status means nothing is sent.
        val status = viewModel.robotStatus.W() ?: return
        // Paused states resume, working states pause, and idle, charging, returning home or
        // unknown states start a new sweep. States not listed here are ignored.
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
                viewModel.startSweep()
            }
            RobotStatus.BACK_HOME_PAUSED -> {
                viewModel.startSweep()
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
                viewModel.startSweep()
            }
            // 机器人处于充电状态
            RobotStatus.CHARGING, RobotStatus.BATTERY_FULL -> {
                viewModel.startSweep()
            }

            RobotStatus.UNKNOWN -> {
                viewModel.startSweep()
            }
            else -> {}
        }
    }
}
