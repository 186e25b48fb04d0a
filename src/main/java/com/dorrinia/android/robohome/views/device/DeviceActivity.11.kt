package com.dorrinia.android.robohome.views.device

import android.view.View
import android.widget.ImageView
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
import map.DeviceMenu
import app.map.DevicePresenter
import app.map.MapChangeListener
import map.MapEditMode
import app.map.MapTouchListener
import map.VacuumImageControlMode
import app.mqtt.model.RobotStatus
import app.ui.widget.TitleBarListener
import ai.taldabex.android.vacuum.R
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.EditMode
import com.dorrinia.android.robohome.views.controls.map_view.MapGestureMode
import com.dorrinia.android.robohome.views.controls.map_view.MapToolMode
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.controls.map_view.TrackDisplayState

class DeviceActivity : BaseActivity(),
    TitleBarListener,
    ActivityCallbackJ,
    ActivityCallbackD,
    ActivityCallbackH,
    ActivityCallbackR,
    ActivityCallbackT,
    MapViewCallbacks,
    ActivityCallbackA,
    ConfirmCallback,
    MapTouchListener,
    ActivityCallbackL,
    EditListener,
    View.OnClickListener,
    MapChangeListener,
    DeviceMenu.Callback,
    ActivityCallbackF,
    ActivityCallbackE,
    GuideStepListener {

    private lateinit var viewModel: DevicePresenter

    private lateinit var mapView: MapView
    private lateinit var toolbar: CenterToolbar
    private lateinit var imageLoadMap: ImageView

    private lateinit var widgetVacuumOperation: VacuumOperationWidget
    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    private lateinit var widgetVacuumMopMode: VacuumMopModeWidget
    private lateinit var widgetFanMode: VacuumFanModeWidget
    private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget
    private lateinit var widgetVacuumInfo: VacuumInformationWidget

    private lateinit var widgetDeviceState: DeviceStateWidget
    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    private lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget

    private var editMode: MapEditMode = MapEditMode.NONE

    // Steps back from the current map editing state, or leaves editing and restores the normal view.
    override fun refreshControlState() {
        // Each sub-mode handled here steps back one level and returns early. Only control modes
        // not listed fall through to the full exit below.
        when (widgetVacuumImageControlPanel.controlMode) {
            VacuumImageControlMode.SMART_PARTITION_EDIT -> {
                mapView.resetSmartDoorView()
                widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION)
                mapView.setMapGestureMode(MapGestureMode.SMART_SWEEP)
                mapView.setSmartAreaPropertiesShown(false)
                mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
                mapView.setSmartDoorVisible(true)

                widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)
                widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)
                return
            }

            // Both drawing sub-modes return to DRAWING_SWEEP. Only the OK text is changed here, so
            // the cancel text keeps whatever it had.
            VacuumImageControlMode.DRAWING_SWEEP_PICTURE,
            VacuumImageControlMode.DRAWING_SWEEP_ADD        -> {
                widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.DRAWING_SWEEP)
                // Passing false here is the step-back reset. The full exit below passes true
                // instead.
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

                // If the device reference, its state or the dyeing map is null, the zoom is
                // skipped but the step back to SMART_PARTITION still takes effect.
                viewModel.deviceRef?.get()?.deviceState?.dyeingMapData?.let { img ->
                    mapView.zoomSmartAreaToField(img.bounds, TrackDisplayState.Normal)
                }

                return
            }

            else -> { }
        }

        // Region step-back happens only while the region tool is SWEEP and the panel shows a
        // region mode. It switches the tool to SHOW rather than leaving region mode.
        if (mapView.regionEditMode == MapToolMode.SWEEP) {
            when (widgetVacuumImageControlPanel.controlMode) {
                VacuumImageControlMode.REGION_CHOSEN,
                VacuumImageControlMode.REGION_NON_CHOSEN -> {
                    mapView.clearRegions()
                    mapView.endRegionEdit()

                    widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.REGION_NON_CHOSEN, MapToolMode.SHOW, editMode)
                    mapView.setMapGestureMode(MapGestureMode.REGION_SWEEP)
                    mapView.regionEditMode = MapToolMode.SHOW

                    widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)

                    return
                }
                else                           -> {
                    // continue, pass
                }
            }
        }

        // In smart-partition editing during spot, region, drawing or manual runs, the smart area
        // is hidden instead of being zoomed back to.
        if (editMode == MapEditMode.SMART_PARTITION) {
            when (viewModel.deviceRef?.get()?.stateSubject?.value) {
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
                    val img = viewModel.deviceRef?.get()?.deviceState?.dyeingMapData ?: return
                    mapView.zoomSmartAreaToField(img.bounds, TrackDisplayState.Normal)
                }
            }
        }

        setOperationPanelVisible(false)
        mapView.clearSpotTarget()

        // From here on, the method leaves editing entirely, whatever mode was active.
        editMode = MapEditMode.NONE
        widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.NONE)

        // A missing device or status falls to the empty branch, so no smart-area refresh happens.
        when (viewModel.deviceRef?.get()?.stateSubject?.value) {
            RobotStatus.SWEEPING_PAUSED,
            RobotStatus.SWEEPING        -> {
                mapView.resetSmartArea()
            }

            RobotStatus.SMART_SWEEP_PAUSE,
            RobotStatus.SMART_SWEEP     -> {
                // The panel was switched to NONE just above. The dyeing view is refreshed only if
                // the panel now reports NONE.
                if (widgetVacuumImageControlPanel.controlMode == VacuumImageControlMode.NONE) {
                    viewModel.refreshDyeingView()
                }
            }

            else                        -> { }
        }

        mapView.clearSmartArea()
        mapView.setSmartAreaCleanOrderVisible(false)
        mapView.setMapGestureMode(MapGestureMode.NORMAL)

        // Virtual wall and region editing are both ended unconditionally, even if neither was
        // active.
        mapView.setVirtualWallEditMode(EditMode.NONE)
        mapView.finishVirtualWallEdit()

        mapView.regionEditMode = MapToolMode.NONE
        mapView.endRegionEdit()

        mapView.setLayersVisible(true)

        // The drawing track is disabled before being reset, so no drawing input stays live after
        // leaving the mode.
        mapView.setDrawingTrackEnabled(false)
        mapView.setDrawingTrackActive()
        mapView.resetDrawingTrack(true)

        widgetDeviceState.visibility = View.VISIBLE

        widgetVacuumImageControlPanel.visibility = View.GONE

        widgetFanMode.visibility = View.VISIBLE
        widgetSweepDirection.visibility = View.VISIBLE
        // The mop mode widget is shown only for devices that report smart-partition capability.
        widgetVacuumMopMode.visibility = if (viewModel.isSmartPartitionCapable()) View.VISIBLE else View.GONE

        widgetVacuumInfo.visibility = View.VISIBLE
        widgetVacuumFeatureState.updateVisibility()
        imageLoadMap.visibility = View.VISIBLE

        // This falls back to the default name when the device reference, device or name is null.
        val name = viewModel.deviceRef?.get()?.device?.deviceName ?: getString(R.string.activity_device_center_default_device_name)
        toolbar.title = name

        widgetVacuumOperation.refreshButtonState()
        // Earlier step-back branches may leave other button labels in place, so the cancel text is
        // restored on every full exit.
        widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)
    }
}
