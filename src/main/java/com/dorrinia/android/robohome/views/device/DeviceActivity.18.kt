package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.graphics.BitmapFactory
import android.view.View
import app.activity.BaseActivity
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import devicescreen.CleaningModeListener
import app.map.ConfirmCallback
import devicescreen.DeviceControlListener
import devicescreen.DeviceMenu
import app.device3.DeviceStateListener
import devicescreen.DeviceViewModel
import devicescreen.FanModeListener
import app.map.MapChangeListener
import app.map.MapEditMode
import devicescreen.MapModeListener
import app.map.MapTouchListener
import devicescreen.MopModeListener
import devicescreen.OperationConfirmListener
import app.map.PartitionAreaMode
import devicescreen.SmartPartitionListener
import devicescreen.SweepDirectionListener
import app.guide.GuideStepListener
import app.ui.AppHelper
import app.mqtt.model.RobotStatus
import app.mqtt.model.SweepDirection
import app.mqtt.model.SweepFanMode
import app.mqtt.model.SweepType
import tasks.TaskHandle
import app.ui.widget.TitleBarListener

class DeviceActivity : BaseActivity(), TitleBarListener, DeviceStateListener,
    SweepDirectionListener, FanModeListener, CleaningModeListener, DeviceControlListener,
    MapViewCallbacks, SmartPartitionListener, ConfirmCallback, MapTouchListener,
    MapModeListener, EditListener, View.OnClickListener, MapChangeListener,
    DeviceMenu.DeviceMenuCallback, MopModeListener, OperationConfirmListener, GuideStepListener {

    private lateinit var widgetDeviceState: DeviceStateWidget
    private lateinit var widgetFanMode: VacuumFanModeWidget
    private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget
    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    private lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget
    private lateinit var mapView: MapView
    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    private lateinit var widgetMopMode: VacuumMopModeWidget
    private lateinit var widgetVacuumSmartPartitionAreaConfig: VacuumSmartPartitionAreaConfigWidget
    private lateinit var viewModel: DeviceViewModel
    private var taskHandle: TaskHandle? = null
    private var mapEditMode = MapEditMode.NONE

    override fun onSweepDirectionSelected(direction: SweepDirection) {
        // The checks run in a fixed order and the first one that matches decides which message is
        // shown.
        if (viewModel.isRemoteControlEnabled()) {
            AppHelper.showMessage(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        if (viewModel.getDeviceStateSubjectRef().value == RobotStatus.SWEEP_SPOT ||
            viewModel.getDeviceStateSubjectRef().value == RobotStatus.SWEEP_SPOT_PAUSED) {
            AppHelper.showMessage(this, R.string.activity_device_warning_unable_set_sweep_direction_at_spot_clean)
            return;
        }
        if (viewModel.getDeviceStateSubjectRef().value == RobotStatus.SPEECH_UPDATING) {
            AppHelper.showMessage(this, R.string.activity_device_warning_voice_updating_forbid_operating)
            return
        }
        if (viewModel.getDeviceStateSubjectRef().value == RobotStatus.FIRMWARE_UPDATING) {
            AppHelper.showMessage(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
            return
        }
        // Runs before the offline check, so an offline device on old firmware still gets the
        // firmware message. The current device gets an upgrade dialog; any other device only gets
        // a notice.
        if (!viewModel.isFirmwareAtLeastMinE()){
            val isCurrentDevice = viewModel.getDeviceRef()?.get()?.isCurrentDevice() ?: false
            if (isCurrentDevice) {
                AppHelper.showConfirmDialog(
                    this,
                    R.string.activity_device_warning_drawing_sweep_firmware_require_for_owner,
                    R.string.button_upgrade,
                    R.string.button_cancel,
                    { dialog, which -> onFirmwareUpdateRequested(this, dialog, which) },
                    { _, _ -> }
                )
            } else {
                AppHelper.showMessage(this, R.string.activity_device_warning_drawing_sweep_firmware_require_for_user)
            }
            return;
        }
        if (viewModel.getDeviceStateSubjectRef().value == RobotStatus.OFFLINE ||
                viewModel.getDeviceStateSubjectRef().value == RobotStatus.CONNECTING) {
            AppHelper.showMessage(this, R.string.warning_device_is_offline)
            return
        }
        // The view model is updated first and the widget second, and only after every guard has
        // passed. A refused selection therefore leaves the widget showing the previous direction.
        viewModel.setDirection(direction)
        widgetSweepDirection.setSweepDirection(direction)
    }

    override fun onCleaningModeChanged(mode: SweepType) {
        if (viewModel.isWaterBoxOneSupported()) widgetVacuumFeatureState.setMopMode(mode == SweepType.MOP)
        // A null state is shown as ONLINE so the widget always gets a status.
        val state = (viewModel.getDeviceStateSubjectRef().value ?: RobotStatus.ONLINE)
        widgetDeviceState.updateState(cleaningMode = mode, deviceStatus = state)
        // Equivalent to !dyeing || mode == MOP, so the mop-forbidden overlay is hidden only while
        // dyeing is in progress and the mode is not MOP.
        mapView.setShowMopForbidden(!viewModel.isDyeingInProgress() || (viewModel.isDyeingInProgress() && mode == SweepType.MOP))
    }

    override fun onControlClicked() {
        if (viewModel.getDeviceRef()?.get()?.getDevice()?.isViewOnly() == true) {
            AppHelper.showMessage(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        // Comparing with false means a null device reference skips this check. Once the retry
        // limit is reached, control falls through to the state handling below.
        if (viewModel.getDeviceRef()?.get()?.isConnected() == false && viewModel.getDeviceRef()?.get()?.isRetryLimitReached() == false) {
            AppHelper.showMessage(this, R.string.warning_mqtt_connection_error)
            return
        }

        // With no state known yet the click is ignored silently. BACK_HOME toggles to pause and
        // BACK_HOME_PAUSED to resume, and every state not listed starts cleaning.
        when (viewModel.getDeviceStateSubjectRef().value ?: return) {
            RobotStatus.OFFLINE,
            RobotStatus.CONNECTING ->
                AppHelper.showMessage(this, R.string.activity_device_warning_device_offline_operation_not_execute)
            RobotStatus.SPEECH_UPDATING ->
                AppHelper.showMessage(this, R.string.activity_device_voice_warning_operate_denied)
            RobotStatus.FIRMWARE_UPDATING ->
                AppHelper.showMessage(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
            RobotStatus.RECOVER_LOCALIZATION ->
                AppHelper.showMessage(this, R.string.activity_device_warning_back_to_charge_disabled)
            RobotStatus.BACK_HOME ->
                viewModel.pauseCleaning()
            RobotStatus.BACK_HOME_PAUSED ->
                viewModel.resumeCleaning()

            else -> viewModel.startCleaning()
        }
    }

    override fun refresh() {
        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread, so this callback can be invoked from either.
        runOnUiThread {
            updateSweepView(this)
        }
    }

    override fun setMapMode(index: Int) {
        runOnUiThread {
            setMapIndex(this, index)
        }
    }

    override fun onFanModeChanged(mode: SweepFanMode) {
        widgetFanMode.setFanMode(mode)
        // Any mode not listed falls back to the NORMAL icon. The same decoded bitmap is handed to
        // both the control panel and the map.
        var icon = when (mode) {
            SweepFanMode.NORMAL -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_2)
            SweepFanMode.SILENCE -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_1)
            SweepFanMode.HIGH -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_3)
            SweepFanMode.FULL -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_4)
            else -> BitmapFactory.decodeResource(resources, R.mipmap.activity_device_fan_mode_2)
        }
        widgetVacuumImageControlPanel.setSweepFanMode(icon)
        mapView.setSweepFanMode(icon)
    }

    override fun onSmartPartitionEditRequested() {
        val state = viewModel.getDeviceStateSubjectRef().value
        // Partitions may only be edited while the robot is idle or docked
        val lightningState = listOf(RobotStatus.IDLE, RobotStatus.CHARGING, RobotStatus.BATTERY_FULL)
        // A null state is not in the list, so editing is refused until a state has arrived.
        if (!lightningState.contains(state)) {
            AppHelper.showMessage(this, R.string.activity_device_warning_edit_smart_partition_not_allowed)
            return
        }
        // The lateinit widgets may not be assigned yet, and reading them unassigned would throw.
        // The isInitialized checks skip them in that case.
        if (this::widgetVacuumSmartPartitionAreaConfig.isInitialized) {
            widgetVacuumSmartPartitionAreaConfig.visibility = View.VISIBLE
            widgetVacuumSmartPartitionAreaConfig.showMode(PartitionAreaMode.MOP_MODE)
        }
        if (this::widgetOperationConfirm.isInitialized) {
            widgetOperationConfirm.visibility = View.GONE
        }
    }

    companion object {

    }

}
