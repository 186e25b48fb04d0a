package com.dorrinia.android.robohome.views.device

import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.ImageView
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import app.guide.GuideStepListener
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import mapdata.DockPose
import app.mqtt.model.RegionType
import app.mqtt.model.RobotStatus
import presenter.CleanModeListener
import app.map.ConfirmCallback
import presenter.ControlPanelListener
import presenter.ControlPanelMode
import presenter.DeviceMenu
import app.map.DevicePresenter
import app.device3.DeviceStateListener
import presenter.DockPoseListener
import app.map.MapChangeListener
import app.map.MapEditMode
import presenter.MapLoadListener
import presenter.MopModeListener
import presenter.RemoteControlListener
import presenter.SmartDoorListener
import presenter.SmartPartitionListener
import presenter.SweepRegionListener
import app.ui.AppHelper
import utils.errorHandler
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarListener

class DeviceActivity : BaseActivity(),
    TitleBarListener,
    DeviceStateListener,
    RemoteControlListener,
    SmartDoorListener,
    MapLoadListener,
    CleanModeListener,
    MapViewCallbacks,
    ControlPanelListener,
    ConfirmCallback,
    DockPoseListener,
    MopModeListener,
    EditListener,
    View.OnClickListener,
    MapChangeListener,
    DeviceMenu.Callback,
    SweepRegionListener,
    SmartPartitionListener,
    GuideStepListener {

    private lateinit var mapView: MapView
    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    private lateinit var imageLoadMap: ImageView
    private lateinit var widgetMopMode: VacuumMopModeWidget
    private lateinit var viewModel: DevicePresenter
    private var mapLoadDisposable: Disposable? = null
    private lateinit var deviceStateWidget: DeviceStateWidget
    private var dialog: LoadingDialog? = null
    private val disposables = CompositeDisposable()
    private var editMode: MapEditMode = MapEditMode.NONE

    companion object

    /**
     * No reset happens in SMART_PARTITION_EDIT mode, so the map being edited is not reset
     * underneath it.
     */
    private fun refreshMapView() {
        if (widgetVacuumImageControlPanel.controlMode != ControlPanelMode.SMART_PARTITION_EDIT) {
            mapView.reset(false)
        }
    }

    private fun updateDockPose(dock: DockPose) {
        mapView.setDockPose(dock)
    }

    private fun startMapLoadTimeout() {
        // Any earlier timer is disposed first, so only the most recent load request can fire the
        // timeout.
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

                mapLoadingDialog?.dismiss()
                if (!viewModel.isLocalFlagSet()) {
                    // No map arrived before the timeout expired
                    AppHelper.showAlert(
                        this@DeviceActivity,
                        R.string.fragment_load_map_warning_failed_to_load_map
                    )
                } else {
                    onResetRequested()
                }
                // The flag is cleared on every timer outcome so the next timeout never sees a
                // value left over from an earlier load.
                viewModel.setLocalFlag(false)

            }) {
                // If the timer itself fails, the dialog is still closed and the flag cleared, but
                // no alert or reset happens.
                mapLoadingDialog?.dismiss()
                viewModel.setLocalFlag(false)
            }.apply {
                // Also added to disposables, so disposing them cancels the timer along with the
                // activity's other subscriptions.
                disposables.add(this)
            }
    }

    /**
     * A null or empty track list sends nothing and opens no dialog. The map is marked as drawing
     * as soon as the request is issued, without waiting for it to finish.
     */
    private fun submitEditedTracks() {
        val tracks = mapView.editedDrawingTracks ?: return
        if (tracks.isEmpty()) {
            return
        }
        // An earlier dialog is closed before the new one replaces it, so the field holds only one
        // loading dialog at a time.
        dialog?.dismiss()
        val newDialog = LoadingDialog.Builder(this).build()
        dialog = newDialog
        viewModel.startDrawingTracks(tracks).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { newDialog.dismiss() },
                onComplete = { newDialog.dismiss() }
            ).apply {
                disposables.add(this)
            }
        mapView.setDrawingTrackActive()
    }

    /**
     * Checks run in a fixed order: edge clearance for selected areas, then for pending areas, then
     * overlap for selected, then for pending. The first failure shows its alert and returns false
     * before any save is sent.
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

        if (!viewModel.isPathClearOfEdges(selectedForbiddenAreasOf)) {
            AppHelper.showAlert(
                this,
                R.string.activity_device_warning_forbid_area_save_limit
            )
            return false
        }
        if (!viewModel.isPathClearOfEdges(pendingForbiddenAreasOf)) {
            AppHelper.showAlert(
                this,
                R.string.activity_device_warning_forbid_area_save_limit
            )
            return false
        }
        if (!viewModel.isOutsideAllRegions(selectedForbiddenAreasOf)) {
            AppHelper.showAlert(
                this,
                R.string.activity_device_warning_forbid_area_not_overlap_device
            )
            return false
        }
        if (!viewModel.isOutsideAllRegions(pendingForbiddenAreasOf)) {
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
            onError = errorHandler,
            onNext = {
                newDialog.dismiss()
            }
        ).apply {
            disposables.add(this)
        }
        dialog = newDialog
        // True means the save request was sent, not that it succeeded. The result arrives
        // asynchronously.
        return true
    }

    private fun startSweepPendingRegions() {
        viewModel.setRegions(mapView.sweepPendingRegions)
    }

    /**
     * Acts on the panel's current control mode. One loading dialog is opened up front, and each
     * branch closes it when its work ends.
     */
    private fun applyControlModeChange() {
        dialog?.dismiss()
        val newDialog = LoadingDialog.Builder(this).build()
        dialog = newDialog

        if (widgetVacuumImageControlPanel.controlMode == ControlPanelMode.SMART_PARTITION_RECLAC) {
            // Check if the device state allows for smart partition calculation
            val isAllowed = viewModel.getDeviceStateSubjectRef().status == RobotStatus.IDLE ||
                    viewModel.getDeviceStateSubjectRef().status == RobotStatus.CHARGING ||
                    viewModel.getDeviceStateSubjectRef().status == RobotStatus.BATTERY_FULL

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
            viewModel.calcDyeingMap()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { newDialog.dismiss() },
                    onComplete = { newDialog.dismiss() }
                )
                .let { subscription -> disposables.add(subscription) } // Add the subscription to the composite disposable

        } else if (widgetVacuumImageControlPanel.controlMode == ControlPanelMode.SMART_PARTITION_EDIT) {
            // Nothing is saved until the user confirms. The doors are read before
            // resetSmartDoorView runs, so the edited set is captured before the view is reset.
            AppHelper.showConfirm(
                this,
                R.string.activity_device_warning_save_partition_desc,
                { _, _ ->
                    val doors = mapView.currentSmartDoors
                    mapView.resetSmartDoorView()
                    // With no doors to send, the dialog closes and smart-sweep mode is set up
                    // right away.
                    if (doors != null) {
                        viewModel.updateSmartDoors(doors)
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
        } else if (widgetVacuumImageControlPanel.controlMode == ControlPanelMode.SMART_PARTITION_AREA_CHOOSE || widgetVacuumImageControlPanel.controlMode == ControlPanelMode.SMART_PARTITION_AREA_LABEL) {
            // Shared by the save-success path and the no-properties path, so both close the dialog
            // and return to smart-sweep mode.
            val areasResetHandler = {
                newDialog.dismiss()
                setupSmartSweepMode()
            }

            // When there are no edited properties, no save is sent and the handler runs directly.
            mapView.getEditedSmartAreaProperties()?.let { property ->
                viewModel.saveSmartPartitions(property).observeOn(AndroidSchedulers.mainThread())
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


        } else if (widgetVacuumImageControlPanel.controlMode == ControlPanelMode.SMART_PARTITION) {

            if(!viewModel.isFirmwareBelowTarget()){
                newDialog.dismiss()
                AppHelper.showAlert(
                    this@DeviceActivity,
                    R.string.fragment_schedule_setting_smart_sweep_support_firmware_warning
                )
                return
            }


            // With no areas selected, cleaning is stopped instead of starting a smart sweep.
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

}
