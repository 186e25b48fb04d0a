package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import app.activity.BaseActivity
import app.map.ConfirmCallback
import devicecontrol.ControlMode
import devicecontrol.DeviceMenu
import app.map.DevicePresenter
import app.device3.DeviceStateListener
import devicecontrol.FanModeListener
import devicecontrol.FeatureStateListener
import devicecontrol.ImageControlPanelListener
import app.map.MapChangeListener
import devicecontrol.MapEditMode
import app.map.MapTouchListener
import devicecontrol.MopModeListener
import devicecontrol.MoreFunctionListener
import devicecontrol.SmartPartitionAreaListener
import devicecontrol.SweepDirectionListener
import devicecontrol.VacuumOperationListener
import app.robot.BuildFlavor
import app.guide.GuideStepListener
import app.ui.AppHelper
import app.mqtt.model.RegionType
import app.mqtt.model.RobotStatus
import app.mqtt.model.SweepFanMode
import alexa.GuideSettings
import app.ui.widget.TitleBarListener
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.EditMode
import com.dorrinia.android.robohome.views.controls.map_view.MapGestureMode
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.guide.GuideWidget
import java.lang.ref.WeakReference

class DeviceActivity : BaseActivity(),
    TitleBarListener,
    MapViewCallbacks,
    VacuumOperationListener, MoreFunctionListener, FanModeListener, MopModeListener,
    SweepDirectionListener, DeviceStateListener, ConfirmCallback, View.OnClickListener, MapTouchListener,
    ImageControlPanelListener, EditListener, MapChangeListener, DeviceMenu.Callback,
    SmartPartitionAreaListener, FeatureStateListener, GuideStepListener {


    private lateinit var widgetVacuumOperation: VacuumOperationWidget
    private lateinit var widgetMoreFunction: VacuumMoreFuncWidget
    private lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget
    private lateinit var widgetFanMode: VacuumFanModeWidget
    private lateinit var widgetVacuumInfo: VacuumInformationWidget

    private lateinit var mapView: MapView
    private lateinit var imageLoadMap: ImageView
    private lateinit var widgetDeviceState: DeviceStateWidget

    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel

    private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget

    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    private lateinit var widgetVacuumMopMode: VacuumMopModeWidget

    private lateinit var widgetVacuumSmartPartitionAreaConfig : VacuumSmartPartitionAreaConfigWidget
    private lateinit var toolbar: CenterToolbar
    private lateinit var guideWidget: GuideWidget
    private lateinit var viewModel : DevicePresenter
    private var editMode: MapEditMode = MapEditMode.NONE

    /**
     * Both animations are RELATIVE_TO_SELF, so a Y of 1f is one widget height: slide-in moves up
     * from one height below into place, and hide moves from place down one height.
     */
    private val slideInAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
    private val hideAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)

    override fun updateMapEditMode() {
        // updateMapEditMode can be called before the views are bound, and reading the lateinit
        // mapView then would throw UninitializedPropertyAccessException, so it returns early.
        if (!::mapView.isInitialized) {
            return
        }
        mapView.apply {
            when (editMode) {
                MapEditMode.VIRTUAL_WALL -> {
                    resetVirtualWalls()
                }
                MapEditMode.FORBIDDEN_AREA -> {
                    val selectedAreaType = if (editMode == MapEditMode.SWEEP_AREA) {
                        RegionType.SWEEP
                    } else {
                        RegionType.FORBIDDEN
                    }
                    setRegionType(selectedAreaType)
                    widgetVacuumImageControlPanel.applyControlMode(ControlMode.REGION_CHOSEN, editMode = editMode)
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
                    // Smart doors are reset only in SMART_PARTITION_EDIT; in other control modes
                    // the partition state is left unchanged.
                    if (currentControlMode == ControlMode.SMART_PARTITION_EDIT) {
                        resetSmartDoors()
                    }
                }
                else -> {}
            }
        }
    }

    override fun toggleMoreFunction() {
        if (widgetMoreFunction.visibility == View.INVISIBLE) {
            widgetMoreFunction.startAnimation(slideInAnimation)
            widgetMoreFunction.visibility = View.VISIBLE
        } else {
            widgetMoreFunction.startAnimation(hideAnimation)
            widgetMoreFunction.visibility = View.INVISIBLE
        }
        // The icon follows the visibility just set, so it is highlighted exactly when the panel is
        // showing.
        if (widgetMoreFunction.visibility == View.INVISIBLE) {
            widgetVacuumOperation.setMoreFuncImageResource(R.mipmap.activity_device_more_func)
        } else if (widgetMoreFunction.visibility == View.VISIBLE) {
            widgetVacuumOperation.setMoreFuncImageResource(R.mipmap.activity_device_more_func_hight)
        }
        // Toggling the more-function panel either way always collapses the fan, sweep direction
        // and mop setting popups.
        widgetFanMode.setSettingVisibility(false)
        widgetSweepDirection.setSettingVisibility(false)
        widgetVacuumMopMode.setSettingVisibility(false)
    }

    override fun startVirtualWallEditing() {
        // When the guide is shown, the status and map checks below are skipped and editing mode is
        // still entered with the guide on top.
        if (BuildFlavor.getInstanceLazy().isVirtualWallGuideSupported() &&
            GuideSettings.getInstance().shouldShowVwallGuide()) {
            guideWidget.setDelegate(WeakReference(this))
            guideWidget.showVWallGuide()
            guideWidget.visibility = View.VISIBLE
        } else {
            if (viewModel.deviceStateSubjectRef.status == RobotStatus.FIRMWARE_UPDATING) {
                AppHelper.showAlert(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
                return
            }
            if (viewModel.deviceStateSubjectRef.status == RobotStatus.SPEECH_UPDATING) {
                AppHelper.showAlert(this, R.string.activity_device_warning_voice_updating_forbid_operating)
                return
            }
            if (viewModel.deviceStateSubjectRef.status == RobotStatus.OFFLINE) {
                AppHelper.showAlert(this, R.string.warning_device_is_offline)
                return
            }
            // CONNECTING is treated like OFFLINE and shows the same offline warning.
            if (viewModel.deviceStateSubjectRef.status == RobotStatus.CONNECTING) {
                AppHelper.showAlert(this, R.string.warning_device_is_offline)
                return
            }
            if (viewModel.isMapNeedsRefresh()) {
                AppHelper.showAlert(this, R.string.activity_device_warning_editing_vwall_disabled)
                return
            }

            // A missing map, or one with zero width or height, counts as no map, because there is
            // nothing to draw virtual walls on.
            val size = viewModel.getMapRef()?.get()?.getSize()
            if (size == null || size.x == 0 || size.y == 0) {
                AppHelper.showAlert(this, R.string.activity_device_warning_edit_vwall_no_map)
                return
            }

        }
        // This flips the more-function panel rather than forcing it closed.
        toggleMoreFunction()
        setOperationPanelVisible(true)
        editMode = MapEditMode.VIRTUAL_WALL
        widgetVacuumImageControlPanel.visibility = View.VISIBLE
        widgetVacuumImageControlPanel.applyControlMode(ControlMode.VIRTUAL_WALL)
        widgetFanMode.visibility = View.GONE
        widgetSweepDirection.visibility = View.GONE
        widgetVacuumMopMode.visibility = View.GONE
        widgetVacuumInfo.visibility = View.GONE
        widgetDeviceState.visibility = View.GONE
        widgetVacuumFeatureState.visibility = View.GONE
        imageLoadMap.visibility = View.GONE
        toolbar.setTitle(R.string.activity_device_title_editing_vwall)
        mapView.setVirtualWallEditMode(EditMode.EDITING)
        // editMode was set to VIRTUAL_WALL just above, so this branch always runs and the map is
        // left in REMOVE mode.
        if (editMode === MapEditMode.VIRTUAL_WALL) {
            mapView.setVirtualWallEditMode(EditMode.REMOVE)
        }
    }

    override fun startManualControl() {
        // Manual control is refused while any cleaning or exploring task runs; all other states,
        // including offline, pass this check.
        if (viewModel.deviceStateSubjectRef.status === RobotStatus.SWEEPING ||
            viewModel.deviceStateSubjectRef.status === RobotStatus.SMART_SWEEP ||
            viewModel.deviceStateSubjectRef.status === RobotStatus.SWEEP_SPOT ||
            viewModel.deviceStateSubjectRef.status === RobotStatus.DRAWING_SWEEP ||
            viewModel.deviceStateSubjectRef.status === RobotStatus.REGION_SWEEP ||
            viewModel.deviceStateSubjectRef.status === RobotStatus.AUTO_EXPLORING ||
            viewModel.deviceStateSubjectRef.status === RobotStatus.EDGE_SWEEPING) {
            AppHelper.showAlert(this, R.string.activity_device_manual_control_tip)
            return
        }

        // Unlike virtual-wall editing, showing the guide does not skip the setup below, so manual
        // control is entered either way.
        if (BuildFlavor.getInstanceLazy().isManualControlGuideSupported() &&
            GuideSettings.getInstance().shouldShowManualControlGuide()) {
            guideWidget.setDelegate(WeakReference(this))
            guideWidget.showManualSweepGuide()
            guideWidget.visibility = View.VISIBLE
        }
        toggleMoreFunction()
        setManualControlVisible(true)
        widgetDeviceState.setManualControl(MapEditMode.MANUAL_CONTROL)
        toolbar.setTitle(R.string.activity_device_manual_control_title)
        editMode = MapEditMode.MANUAL_CONTROL
        mapView.setMapGestureMode(MapGestureMode.MANUAL_CONTROL)
        // This restores the widgets that virtual-wall editing hides.
        widgetFanMode.visibility = View.VISIBLE
        widgetSweepDirection.visibility = View.VISIBLE
        widgetVacuumMopMode.visibility = View.VISIBLE
        widgetVacuumInfo.visibility = View.VISIBLE
        widgetDeviceState.visibility = View.VISIBLE
        widgetVacuumFeatureState.visibility = View.VISIBLE
        imageLoadMap.visibility = View.VISIBLE
    }


    override fun onSmartAreaModeSelected(mode: SweepFanMode) {
        mapView.setSelectedAreaFanMode(mode)
        widgetVacuumImageControlPanel.setSmartAreaFanMode(mode)
        // After a fan mode is picked for the smart area, the config widget gives way to the
        // confirm widget.
        widgetVacuumSmartPartitionAreaConfig.visibility = View.GONE
        widgetOperationConfirm.visibility = View.VISIBLE
    }

    /**
     * 控制开始/暂停/回充/继续
     */
    override fun onOperationButtonClicked() {
        // View-only devices are refused before any connection or status check.
        if (viewModel.deviceRef?.get()?.device?.isViewOnly == true) {
            AppHelper.showAlert(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }

        val device = viewModel.deviceRef?.get()
        // The connection alert shows only while retries remain; once the retry limit is reached,
        // or no device is held, the status checks below decide.
        if (device != null && !device.isConnected() && !device.isRetryLimitReached) {
            AppHelper.showAlert(this, R.string.warning_mqtt_connection_error)
            return
        }

        val status = viewModel.deviceStateSubjectRef.status
        // With no status known yet, the click is ignored without an alert.
        if (status == null) {
            return
        } else if (status === RobotStatus.OFFLINE || status === RobotStatus.CONNECTING) {
            AppHelper.showAlert(this, R.string.activity_device_warning_device_offline_operation_not_execute)
            return
        } else if (status === RobotStatus.FIRMWARE_UPDATING) {
            AppHelper.showAlert(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
            return
        } else if(status === RobotStatus.SPEECH_UPDATING){
            AppHelper.showAlert(this,R.string.activity_device_voice_warning_operate_denied)
            return
        }  else if (status === RobotStatus.RECOVER_LOCALIZATION) {
            AppHelper.showAlert(this, R.string.activity_device_warning_back_to_charge_disabled)
            return
        }

        // The button's action depends on status: returning home pauses, a paused return resumes,
        // and any other status starts cleaning.
        when (status) {
            RobotStatus.BACK_HOME -> {
                viewModel.pauseCleaning()
            }
            RobotStatus.BACK_HOME_PAUSED -> {
                viewModel.resumeCleaning()
            }
            else -> {
                viewModel.startCleaning()
            }
        }
    }




}
