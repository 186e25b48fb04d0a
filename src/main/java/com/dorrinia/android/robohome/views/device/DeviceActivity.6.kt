package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.ImageView
import app.UnoApplication
import app.activity.BaseActivity
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.EditMode
import com.dorrinia.android.robohome.views.controls.map_view.MapGestureMode
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.controls.map_view.RegionDisplayMode
import com.dorrinia.android.robohome.views.guide.GuideWidget
import device.CleanModeCallback
import app.map.ConfirmCallback
import device.ControlPanelMode
import app.map.DevicePresenter
import device.DeviceScreenCallback
import device.DeviceViewModel
import device.FeatureStateCallback
import device.InformationCallback
import device.ManualControlCallback
import app.map.MapChangeListener
import device.MapEditMode
import device.MapSelectionCallback
import app.map.MapTouchListener
import device.OperationCallback
import device.SettingsCallback
import device.WidgetActionCallback
import app.guide.GuideStepListener
import mapdata.MapPoint
import alexa.GuideSettings
import app.mqtt.model.RobotStatus
import app.ui.AppHelper
import app.ui.widget.TitleBarListener
import java.lang.ref.WeakReference

class DeviceActivity : BaseActivity(), TitleBarListener,
                       DeviceScreenCallback, OperationCallback,
                       CleanModeCallback, ManualControlCallback,
                       SettingsCallback, MapViewCallbacks,
                       WidgetActionCallback, ConfirmCallback,
                       MapTouchListener, MapSelectionCallback,
                       EditListener, View.OnClickListener,
                       MapChangeListener, DevicePresenter.DeviceMenuCallback,
                       FeatureStateCallback, InformationCallback,
                       GuideStepListener {

    private lateinit var toolbar: CenterToolbar
    private lateinit var guideWidget: GuideWidget
    private lateinit var widgetDeviceState: DeviceStateWidget
    private lateinit var widgetFanMode: VacuumFanModeWidget
    private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget
    private lateinit var imageLoadMap: ImageView
    private lateinit var widgetSdpOperation: SDPOperationWidget
    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    private lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget
    private lateinit var mapView: MapView
    private lateinit var widgetVacuumInfo: VacuumInformationWidget
    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    private lateinit var widgetVacuumMopMode: VacuumMopModeWidget
    private lateinit var viewModel: DeviceViewModel
    private var alertDialog: DevicePresenter? = null
    private var editMode = MapEditMode.NONE

    override fun enterSpotCleanMode2() {

        when {
            // Only the first matching branch runs, so the firmware, voice, offline and connecting
            // checks each return with their own warning before the dyeing check is reached.
            viewModel.deviceStateSubjectRef.value == RobotStatus.FIRMWARE_UPDATING -> {
                AppHelper.showToast(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
                return
            }

            viewModel.deviceStateSubjectRef.value == RobotStatus.SPEECH_UPDATING -> {
                AppHelper.showToast(this, R.string.activity_device_warning_voice_updating_forbid_operating)
                return
            }

            viewModel.deviceStateSubjectRef.value == RobotStatus.OFFLINE -> {
                AppHelper.showToast(this, R.string.warning_device_is_offline)
                return
            }

            // A device that is still connecting is reported with the same offline message and
            // cannot be operated.
            viewModel.deviceStateSubjectRef.value == RobotStatus.CONNECTING -> {
                AppHelper.showToast(this, R.string.warning_device_is_offline)
                return
            }

            // Spot cleaning is refused while dyeing is in progress unless the robot is navigating;
            // when it is navigating, execution falls through to the map check.
            viewModel.isDyeingInProgress() -> {
                if (!viewModel.isNavigating()) {
                    AppHelper.showToast(
                            this,
                            R.string.activity_device_warning_spot_clean_disabled)
                    return
                }
            }

            else -> {

            }
        }

        // A map is only usable when both of its dimensions are non-zero
        val mapDimension = viewModel.mapRef?.get()?.dimension
        val hasMap = mapDimension != null && mapDimension.x != 0 && mapDimension.y != 0
        if (!hasMap) {
            AppHelper.showToast(this, R.string.activity_device_warning_sweep_spot_no_map)
            return
        }

        // The rest of this method switches the screen into spot editing; restoreNormalMode undoes
        // each of these visibility and mode changes.
        setOperationPanelVisible(true)
        widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)
        toolbar.setTitle(R.string.activity_device_title_edit_spot_clean)
        // The mode is stored before the gesture mode changes, so the confirm button handler can
        // tell which edit is active.
        editMode = MapEditMode.SPOT
        mapView.mapGestureMode = MapGestureMode.SPOT
        widgetFanMode.visibility = View.GONE
        widgetSweepDirection.visibility = View.GONE
        widgetVacuumMopMode.visibility = View.GONE
        widgetVacuumInfo.visibility = View.GONE
        widgetDeviceState.visibility = View.GONE
        widgetVacuumFeatureState.visibility = View.GONE
        imageLoadMap.visibility = View.GONE
    }

    override fun setRegionPoints(tracks: List<List<MapPoint>>) {
        mapView.setDrawingTracks(tracks)
    }

    override fun restoreNormalMode() {

        setManualControlVisible(false)

        // The mode must be reset before it is passed to the state widget on the next line, or the
        // widget would keep showing the previous edit mode.
        editMode = MapEditMode.NONE

        widgetDeviceState.setManualControl(editMode)

        widgetVacuumImageControlPanel.applyControlMode(ControlPanelMode.NONE)

        mapView.clearSpotTarget()
        // The state is read from the device itself rather than from deviceStateSubjectRef; it is
        // null when either the device or its state is absent, and then neither branch runs.
        val deviceState = viewModel.deviceRef?.get()?.stateSubject?.value

        if (deviceState == RobotStatus.SWEEPING_PAUSED || deviceState == RobotStatus.SWEEPING) {
            mapView.resetSmartArea()
        } else if (deviceState == RobotStatus.SMART_SWEEP_PAUSE || deviceState == RobotStatus.SMART_SWEEP) {
            if (widgetVacuumImageControlPanel.controlMode == ControlPanelMode.NONE) {
                viewModel.refreshDyeingView()
            }
        }
        mapView.clearSmartArea()

        mapView.mapGestureMode = MapGestureMode.NORMAL
        mapView.setVirtualWallEditMode(EditMode.NONE)
        mapView.finishVirtualWallEdit()

        mapView.setRegionEditMode(RegionDisplayMode.NONE)
        mapView.endRegionEdit()

        mapView.setLayersVisible(true)

        mapView.setDrawingTrackEnabled(false)
        mapView.setDrawingTrackActive()
        mapView.resetDrawingTrack(true)

        widgetDeviceState.visibility = View.VISIBLE
        widgetVacuumImageControlPanel.visibility = View.GONE

        widgetFanMode.visibility = View.VISIBLE
        widgetSweepDirection.visibility = View.VISIBLE

        // The mop mode widget only returns when the device supports smart partition; otherwise it
        // stays hidden.
        widgetVacuumMopMode.visibility = if (viewModel.isSmartPartitionCapable()) View.VISIBLE else View.GONE

        widgetVacuumInfo.visibility = View.VISIBLE
        widgetVacuumFeatureState.updateVisibility()

        imageLoadMap.visibility = View.VISIBLE

        // The default name is used when the device, its details or its name is null.
        val deviceName = viewModel.deviceRef?.get()
                        ?.device?.deviceName
                ?: getString(R.string.activity_device_center_default_device_name)
        toolbar.setTitle(deviceName)

    }

    override fun onStepSelected(step: Int) {

        // The guide is hidden and its web view cleared for every step, including step numbers that
        // set no flag below.
        this.guideWidget.visibility = View.GONE
        this.guideWidget.clearWebView()

        when (step) {
            // Steps 5 and 6 both complete the first guide.
            5, 6 -> {
                GuideSettings.getInstance().setFirstGuide(true)
            }
            7 -> {
                GuideSettings.getInstance().setSweepSpotGuide(true)
            }
            8 -> {
                GuideSettings.getInstance().setRegionSweepGuide(true)
            }
            9 -> {
                GuideSettings.getInstance().setDrawSweepGuide(true)
            }
            10 -> {
                GuideSettings.getInstance().setSmartPartitionGuide(true)
            }
            11 -> {
                GuideSettings.getInstance().setVwallGuide(true)
            }
            12 -> {
                GuideSettings.getInstance().setForbiddenRegionGuide(true)
            }
            13 -> {
                GuideSettings.getInstance().setManualControlGuide(true)
            }
            14 -> {
                // The last step also opens the device menu with the favorite map names, and the
                // presenter is kept in alertDialog.
                GuideSettings.getInstance().setLoadMapGuide(true)
                this.alertDialog = DevicePresenter.DeviceMenuBuilder(this)
                        .build(this.viewModel.favoriteMapNames, this)
            }

        }
    }

    override fun clearSelection() {

        val activity = this

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the region refresh always touches the views on the UI thread.
        this.runOnUiThread {

            this.refreshMapRegions(activity)
        }
    }

    override fun enterRegionSweepMode() {


        // When the region guide is due, the state and map checks are skipped and the guide is
        // shown, but the region sweep mode is still entered below.
        if (!UnoApplication.instance.isGuideSupported() ||
                !GuideSettings.getInstance().shouldShowRegionSweepGuide()) {

            when {
                viewModel.deviceStateSubjectRef.value == RobotStatus.FIRMWARE_UPDATING -> {
                    AppHelper.showToast(this,
                            R.string.activity_device_warning_firmware_updating_forbid_operating)
                    return
                }
                viewModel.deviceStateSubjectRef.value == RobotStatus.SPEECH_UPDATING -> {
                    AppHelper.showToast(this,
                            R.string.activity_device_warning_voice_updating_forbid_operating)
                    return
                }

                viewModel.deviceStateSubjectRef.value == RobotStatus.OFFLINE -> {
                    AppHelper.showToast(this, R.string.warning_device_is_offline)
                    return
                }

                viewModel.deviceStateSubjectRef.value == RobotStatus.CONNECTING -> {
                    AppHelper.showToast(this, R.string.warning_device_is_offline)
                    return
                }

                // Region editing is refused while the map still needs a refresh.
                viewModel.isMapNeedsRefresh() -> {
                    AppHelper.showToast(this,
                            R.string.activity_device_warning_edit_region_disabled)
                    return
                }

                else -> {
                }
            }

            // A map is only usable when both of its dimensions are non-zero
            val mapDimension = viewModel.mapRef?.get()?.dimension
            val hasMap = mapDimension != null && mapDimension.x != 0 && mapDimension.y != 0
            if (!hasMap) {
                AppHelper.showToast(this,
                        R.string.activity_device_warning_region_clean_no_map)
                return
            }
        } else {

            // The guide holds the activity only through a weak reference, so it does not keep the
            // activity from being collected.
            guideWidget.setDelegate(WeakReference(this))
            guideWidget.showRegionGuide()
            guideWidget.visibility = View.VISIBLE
        }

        this.toggleMoreFunction()
        // Hide the widgets of the normal mode
        setOperationPanelVisible(true)
        widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)

        widgetVacuumInfo.visibility = View.GONE
        widgetFanMode.visibility = View.GONE
        widgetSweepDirection.visibility = View.GONE
        widgetVacuumMopMode.visibility = View.GONE
        widgetDeviceState.visibility = View.GONE
        widgetVacuumFeatureState.visibility = View.GONE
        imageLoadMap.visibility = View.GONE

        // Set drawing area mode
        toolbar.setTitle(R.string.activity_device_title_region_sweep)
        // editMode is set before applyControlMode because it is passed to the panel there.
        editMode = MapEditMode.SWEEP_AREA
        widgetVacuumImageControlPanel.visibility = View.VISIBLE
        // Region sweeping starts with no region chosen and the regions shown.
        widgetVacuumImageControlPanel.applyControlMode(ControlPanelMode.REGION_NON_CHOSEN,
                RegionDisplayMode.SHOW,
                editMode)

        // Show sweeping region
        mapView.setShowSweepingRegion(true)
        mapView.mapGestureMode = MapGestureMode.REGION_SWEEP
        mapView.setRegionEditMode(RegionDisplayMode.SHOW)
    }

}
