package com.dorrinia.android.robohome.views.device

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.View
import app.map.ActivityCallbackA
import app.map.ActivityCallbackD
import app.map.ActivityCallbackE
import app.map.ActivityCallbackF
import app.map.ActivityCallbackH
import app.map.ActivityCallbackJ
import app.map.ActivityCallbackL
import app.map.ActivityCallbackR
import app.map.ActivityCallbackT
import app.map.DeviceListener
import app.map.DevicePresenter
import app.map.MapChangeListener
import control.MapEditMode
import app.map.MapTouchListener
import app.ui.widget.TitleBarListener
import control.VacuumImageControlMode
import app.map.ConfirmCallback
import dialogs.DeviceDialog
import app.ui.widget.LoadingDialog
import app.guide.GuideStepListener
import app.ui.AppHelper
import app.map2.PointF
import app.map2.Pose
import app.mqtt.model.RobotStatus
import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapGestureMode
import com.dorrinia.android.robohome.views.controls.map_view.TrackDisplayState
import java.util.ArrayList
import kotlin.math.PI

class DeviceActivity : BaseActivity(),
        DeviceListener.DeviceMenuCallback,
        ActivityCallbackJ,
        ActivityCallbackD,
        MapViewCallbacks,
        ConfirmCallback,
        EditListener,
        MapChangeListener,
        TitleBarListener,
        MapTouchListener,
        ActivityCallbackF,
        ActivityCallbackE,
        ActivityCallbackA,
        ActivityCallbackT,
        ActivityCallbackH,
        ActivityCallbackL,
        ActivityCallbackR,
        View.OnClickListener,
        GuideStepListener {

    private lateinit var viewModel: DevicePresenter

    private var subscription: m5.b_2? = null
    private val disposables = m5.a_2()

    private var editMode = MapEditMode.NONE
    private var dialog: LoadingDialog? = null
    private var deviceDialog: DeviceDialog? = null

    private fun updateSweepView(activity: DeviceActivity) {
        // There is nothing to zoom to without dyeing map data.
        val d = activity.viewModel.deviceRef?.get()?.deviceState?.dyeingMapData ?: return
        // Smart sweep states with no edit in progress get the sweeping display. If the panel is in
        // any smart partition mode at that point, nothing is zoomed at all, because there is no
        // fallback to the later branches.
        if (activity.viewModel.cleanAllowed && activity.editMode == MapEditMode.NONE &&
                (activity.viewModel.deviceRef?.get()?.stateSubject?.W() ==
                        RobotStatus.SMART_SWEEP_PAUSE ||
                        activity.viewModel.deviceRef?.get()?.stateSubject?.W() ==
                        RobotStatus.SMART_SWEEP)
        ) {
            // While smart sweeping, partition editing keeps the current map view
            if (activity.widgetVacuumImageControlPanel.controlMode !=
                            VacuumImageControlMode.SMART_PARTITION &&
                    activity.widgetVacuumImageControlPanel.controlMode !=
                            VacuumImageControlMode.SMART_PARTITION_EDIT &&
                    activity.widgetVacuumImageControlPanel.controlMode !=
                            VacuumImageControlMode.SMART_PARTITION_AREA_CHOOSE &&
                    activity.widgetVacuumImageControlPanel.controlMode !=
                            VacuumImageControlMode.SMART_PARTITION_AREA_LABEL &&
                    activity.widgetVacuumImageControlPanel.controlMode !=
                            VacuumImageControlMode.SMART_PARTITION_RECLAC
            ) {
                activity.mapView.zoomSmartAreaToField(d.bounds, TrackDisplayState.Sweeping)
                // Clears the selection after zooming so it does not stay over the sweeping track.
                activity.clearSelection()
            }
        } else if (activity.viewModel.deviceRef?.get()?.stateSubject?.W() ==
                RobotStatus.SWEEPING_PAUSED ||
                activity.viewModel.deviceRef?.get()?.stateSubject?.W() == RobotStatus.SWEEPING
        ) {
            // Plain sweeping takes this branch even when clean is not allowed.
            activity.mapView.zoomSmartAreaToField(d.bounds, TrackDisplayState.Normal)
        } else if (activity.viewModel.cleanAllowed &&
                activity.editMode == MapEditMode.SMART_PARTITION) {
            activity.mapView.zoomSmartAreaToField(d.bounds, TrackDisplayState.Normal)
        } else if (activity.viewModel.cleanAllowed) {
            // When clean is not allowed and the robot is not sweeping, the view is left unchanged.
            activity.mapView.zoomSmartAreaToField(d.bounds, TrackDisplayState.Normal)
        }

    }


    private fun saveVirtualWalls(): Boolean {
        // Having no virtual walls counts as success, so no request or dialog is made.
        val vordercon = mapView.getCurrentVirtualWalls() ?: return true
        // Every wall must lie outside all doors. A false return leaves the caller in edit mode
        // with a message shown.
        if (!viewModel.isOutsideAllDoors(vordercon)) {
            AppHelper.showMessage(this, R.string.activity_device_warning_virtual_wall_save_limit)
            return false
        }

        // Dismiss any earlier dialog before the field is overwritten, otherwise it would stay on
        // screen with no reference left to close it.
        dialog?.dismiss()
        val dialog_c = LoadingDialog.Builder(this).build()
        dialog = dialog_c
        val single = viewModel
                .saveSmartDoorRegions(vordercon)
                .n(l5.a_2.a())
        val d = g6.a_2.f(
                single,
                VwallsSaveFailure(dialog_c, this),
                VwallsSaveResult(dialog_c, this)
        )
        // Kept in the shared container so the pending request can be disposed together with the
        // others.
        disposables.c(d)
        return true
    }

    private fun applyFieldArea(activity: DeviceActivity, area: RectF) {
        if (activity.viewModel.cleanAllowed && activity.editMode == MapEditMode.NONE &&
                (activity.viewModel.deviceRef?.get()?.stateSubject?.W() ==
                        RobotStatus.SMART_SWEEP_PAUSE ||
                        activity.viewModel.deviceRef?.get()?.stateSubject?.W() ==
                        RobotStatus.SMART_SWEEP)
        ) {
            if (activity.widgetVacuumImageControlPanel.controlMode !=
                            VacuumImageControlMode.SMART_PARTITION &&
                    activity.widgetVacuumImageControlPanel.controlMode !=
                            VacuumImageControlMode.SMART_PARTITION_EDIT &&
                    activity.widgetVacuumImageControlPanel.controlMode !=
                            VacuumImageControlMode.SMART_PARTITION_AREA_CHOOSE &&
                    activity.widgetVacuumImageControlPanel.controlMode !=
                            VacuumImageControlMode.SMART_PARTITION_AREA_LABEL &&
                    activity.widgetVacuumImageControlPanel.controlMode !=
                            VacuumImageControlMode.SMART_PARTITION_RECLAC
            ) {
                activity.mapView.setScrollToField(area, TrackDisplayState.Sweeping)
            }
        } else {
            // Unlike updateSweepView, this fallback runs even when clean is not allowed.
            activity.mapView.setScrollToField(area, TrackDisplayState.Normal)
        }
    }


    private fun convertDrawing(drawing: Bitmap?) {
        // A null bitmap shows no dialog and sends nothing.
        drawing ?: return

        dialog?.dismiss()
        val dialog_c = LoadingDialog.Builder(this).build()
        dialog = dialog_c
        // The bitmap becomes network bytes, which are then uploaded. Both handlers get the same
        // dialog, so either outcome can close it.
        val single = j5.n_2.l(drawing)
                .u(h6.a_2.a())
                .m { drawingCreated ->
                    drawingCreated.drawingToNetworkBytes()
                }
                .i { netBytes ->
                    viewModel.uploadNetworkData(netBytes)
                }
                .n(l5.a_2.a())
        val d = g6.a_2.f(
                single,
                DismissOnErrorHandler(dialog_c),
                PartitionsLoadedHandler(dialog_c)
        )
        disposables.c(d)
    }


    private fun updateRobotPose(activity: DeviceActivity, pose: Pose) {
        val map = activity.viewModel.mapRef?.get() ?: return
        // A map with zero width or height has no extent to center in, so the pose is dropped.
        if (map.size.x == 0 || map.size.y == 0) {
            return
        }

        val center = PointF(pose.x, pose.y)

        activity.mapView.setCenter(center, true)
        // Negates the yaw and adds a quarter turn: yaw 0 gives about 1.571 rad, and yaw PI/2 gives
        // 0.
        activity.mapView.robotRotation = (-pose.yaw + PI / 2f).toFloat()
    }

    private fun setRegions(activity: DeviceActivity, regions: ArrayList<Region>) {
        activity.mapView.setRegions(regions)
    }

    private fun setMapIndex(activity: DeviceActivity, mapIndex: Int) {
        activity.mapView.updatePathIndex(mapIndex)
    }

    /**
     * Only regions stay visible in this mode. The confirm button is relabelled to start cleaning.
     */
    private fun setupSmartSweepMode() {
        val mode = VacuumImageControlMode.SMART_PARTITION
        widgetVacuumImageControlPanel.switchControlMode(mode)
        mapView.vacuumImageControlMode = mode
        mapView.mapGestureMode = MapGestureMode.SMART_SWEEP
        mapView.setVirtualWallsVisible(false)
        mapView.setForbiddenAreasVisible(false)
        mapView.setRegionsVisible(true)
        widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)
        widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)
    }

    private fun updateDoors(activity: DeviceActivity, doors: List<Door>) {
        // The loading dialog closes on every door update, even when the doors are not applied.
        activity.dialog?.dismiss()
        // Doors are not replaced during partition editing, so an update cannot overwrite the edit
        // in progress.
        if (activity.viewModel.cleanAllowed &&
                activity.widgetVacuumImageControlPanel.controlMode !=
                VacuumImageControlMode.SMART_PARTITION_EDIT) {
            activity.mapView.setDoors(doors)
        }
    }

    private var loadingTicks = 0
    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    private lateinit var mapView: MapView

    private lateinit var widgetMoreFunction: VacuumMoreFuncWidget
    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget

    private var animationEnabled = true

    private lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget

    companion object

}
