package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.RectF
import android.view.View
import android.widget.EditText
import app.activity.BaseActivity
import com.dorrinia.android.common_models.moshi.MapVirtualWallMoshi
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapGestureMode
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.controls.map_view.RegionDisplayMode
import com.dorrinia.android.robohome.views.guide.GuideWidget
import com.dorrinia.android.robohome.views.settings.firmware_update.FirmwareUpdateActivity
import app.guide.GuideStepListener
import app.ui.AppHelper
import kotlin.math.min
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RobotStatus
import app.device3.DeviceController
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarListener
import alexa.GuideSettings
import utils.isValidName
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
import vacuum.DeviceMenu
import vacuum.DeviceState
import app.map.MapChangeListener
import vacuum.MapEditMode
import app.map.MapEditMode2
import app.map.MapTouchListener

class DeviceActivity : BaseActivity(), TitleBarListener, ActivityCallbackJ, ActivityCallbackD,
    ActivityCallbackH, ActivityCallbackR, ActivityCallbackT, MapViewCallbacks, ActivityCallbackA,
    ConfirmCallback, MapTouchListener, ActivityCallbackL, EditListener, View.OnClickListener,
    MapChangeListener, DeviceMenu.DeviceMenuCallback, ActivityCallbackF, ActivityCallbackE, GuideStepListener {
    private lateinit var toolbar: CenterToolbar
    private lateinit var guideWidget: GuideWidget
    private lateinit var widgetVacuumOperation: VacuumOperationWidget
    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    private lateinit var manualControlWidget: VacuumManualControlWidget
    private lateinit var widgetMoreFunction: VacuumMoreFuncWidget
    private lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget
    private lateinit var mapView: MapView
    private lateinit var widgetVacuumInfo: VacuumInformationWidget
    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    private lateinit var widgetVacuumMopMode: VacuumMopModeWidget
    private lateinit var viewModel: DeviceState
    private var subscription: m5.b_2? = null
    private var dialog: LoadingDialog? = null
    private var mapSubscription: m5.b_2? = null
    private val disposables = m5.a_2()
    private var editMode = MapEditMode.NONE
    private var loadingTicks = 0
    /**
     * True until the first setSelectionRect call; it gates the one-time automatic zoom.
     */
    private var animationEnabled = true

    private fun subscribeSmartAreaProperties() {
        val source = this.viewModel.getSmartPartitionProperties()
        // deliver the result on the main thread
        val downstream = source.n(l5.a_2.a())
        val disposable = g6.a_2.f(
            downstream,
            { _: Throwable ->
                AppHelper.showToast(
                    this,
                    R.string.activity_device_warning_failed_to_fetch_smart_area_properties,
                )
            },
            { succeeded: Boolean ->
                if (succeeded) {
                    mapView.setMapGestureMode(MapGestureMode.SMART_SWEEP)
                    mapView.showSmartPartition(true)
                } else {
                    AppHelper.showToast(
                        this,
                        R.string.activity_device_warning_failed_to_fetch_smart_area_properties,
                    )
                }
            },
        )
        // Tracked with the other subscriptions so it can be disposed with them.
        this.disposables.c(disposable)
    }

    companion object {
        private fun onFirmwareUpdateRequested(activity: DeviceActivity, dialog: DialogInterface, i: Int) {
            val intent = Intent(activity, FirmwareUpdateActivity::class.java)
            val ref = activity.viewModel.deviceRef
            // Stays null when deviceRef, the controller or its device is missing. The extra is
            // still put, so the update screen can receive a null id.
            var id: String? = null
            if (ref != null) {
                val controller = ref.get() as DeviceController?
                if (controller != null) {
                    val model = controller.device
                    if (model != null) {
                        id = model.deviceId
                    }
                }
            }
            intent.putExtra("INTENT.INTENT_DEVICE_ID", id)
            activity.startActivity(intent)
        }

        private fun onRegionNameEntered(field: EditText, activity: DeviceActivity, dialog: DialogInterface, i: Int) {
            val name = field.text.toString()
            // Checks run in order: empty or blank, then more than 20 characters, then the
            // character rule. Only the first failing check shows a toast, and a 20-character name
            // is accepted.
            if (name.length == 0 || name.isBlank()) {
                AppHelper.showToast(activity, R.string.activity_device_warning_region_name_empty)
            } else if (name.length > 20) {
                AppHelper.showToast(activity, R.string.activity_device_warning_region_name_invalid)
            } else if (!isValidName(name)) {
                AppHelper.showToast(activity, R.string.activity_device_warning_region_name_character_limit)
            } else {
                // The name is applied only after all three checks pass.
                activity.mapView.setSelectedAreaName(name)
            }
        }

        private fun focusRegionNameInput(activity: DeviceActivity, field: EditText, dialog: DialogInterface) {
            AppHelper.showKeyboardDelayed(activity, field)
        }

        private fun onFirmwareUpdateConfirmed(activity: DeviceActivity, dialog: DialogInterface, i: Int) {
            val intent = Intent(activity, FirmwareUpdateActivity::class.java)
            val ref = activity.viewModel.deviceRef
            var id: String? = null
            if (ref != null) {
                val controller = ref.get() as DeviceController?
                if (controller != null) {
                    val model = controller.device
                    if (model != null) {
                        id = model.deviceId
                    }
                }
            }
            intent.putExtra("INTENT.INTENT_DEVICE_ID", id)
            activity.startActivity(intent)
        }

        private fun onNegativeClicked(dialog: DialogInterface, i: Int) {
            val settings = GuideSettings.getInstance()
            // Records that the mop forbidden-area warning has been shown.
            settings.markMopForbiddenWarningShown()
        }

        private fun onDiscardConfirmed(activity: DeviceActivity, dialog: DialogInterface, i: Int) {
            activity.viewModel.refreshMapLayers()
        }

        private fun refreshMapRegions(activity: DeviceActivity) {
            val ref = activity.viewModel.deviceRef
            // Any missing link in the device chain, or an empty smart sweeping list, leaves the
            // current counts untouched.
            if (ref == null) return
            val controller = ref.get() as DeviceController? ?: return
            val deviceState = controller.deviceState ?: return
            val list = deviceState.smartSweeping ?: return
            if (list.size == 0) return
            // Counts are cleared before the edit-mode and status checks. Editing, or any status
            // other than smart sweeping or paused smart sweeping, leaves the counts empty.
            activity.mapView.resetSmartAreaCounts()
            if (activity.editMode != MapEditMode.NONE) return

            // current robot status, read from the device's status subject
            val status = (activity.viewModel.deviceRef?.get() as DeviceController?)?.stateSubject?.W()
            if (status != RobotStatus.SMART_SWEEP_PAUSE &&
                (activity.viewModel.deviceRef?.get() as DeviceController?)?.stateSubject?.W() != RobotStatus.SMART_SWEEP
            ) {
                return
            }

            val mode = activity.widgetVacuumImageControlPanel.controlMode
            // While the panel is in any smart partition mode, the counts stay cleared so they do
            // not overlay the partition editor.
            when (mode) {
                MapEditMode2.SMART_PARTITION,
                MapEditMode2.SMART_PARTITION_EDIT,
                MapEditMode2.SMART_PARTITION_AREA_CHOOSE,
                MapEditMode2.SMART_PARTITION_AREA_LABEL,
                MapEditMode2.SMART_PARTITION_RECLAC -> Unit
                else -> activity.mapView.setSmartAreaCounts(list)
            }
        }

        private fun hideMoreFunctionAndReset(activity: DeviceActivity) {
            // The button state is refreshed after the panel is hidden and before the sweep is
            // paused.
            activity.widgetMoreFunction.visibility = View.INVISIBLE
            activity.widgetVacuumOperation.refreshButtonState()
            activity.viewModel.pauseSweep()
        }

        private fun showFieldOnMap(activity: DeviceActivity, field: RectF) {
            activity.mapView.zoomLayerToField(field)
            activity.mapView.updateMapScale()
        }

        private fun showRegionsOnMap(activity: DeviceActivity, list: List<RegionMqttModel>) {
            activity.mapView.setRegionsHighlight(list)
        }

        private fun openFirmwareUpdate(activity: DeviceActivity, dialog: DialogInterface, i: Int) {
            val intent = Intent(activity, FirmwareUpdateActivity::class.java)
            val ref = activity.viewModel.deviceRef
            var id: String? = null
            if (ref != null) {
                val controller = ref.get() as DeviceController?
                if (controller != null) {
                    val model = controller.device
                    if (model != null) {
                        id = model.deviceId
                    }
                }
            }
            intent.putExtra("INTENT.INTENT_DEVICE_ID", id)
            activity.startActivity(intent)
        }

        private fun showWallsOnMap(activity: DeviceActivity, list: ArrayList<MapVirtualWallMoshi>) {
            activity.mapView.setVirtualWalls(list)
        }

        private fun onHideMoreFunctionConfirmed(activity: DeviceActivity, dialog: DialogInterface, i: Int) {
            hideMoreFunctionAndReset(activity)
        }
    }

    @SuppressLint("InflateParams")
    override fun onEditMode() {
        val mode = editMode
        when (mode) {
            MapEditMode.SWEEP_AREA -> {
                val manualRegion = RegionDisplayMode.SWEEP
                widgetVacuumImageControlPanel.applyControlMode(
                    MapEditMode2.REGION_NON_CHOSEN,
                    manualRegion,
                    editMode,
                )
                widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_save)
                mapView.setRegionEditMode(manualRegion)
            }

            MapEditMode.FORBIDDEN_AREA -> showRegionNameDialog()

            MapEditMode.SMART_PARTITION -> {
                val status = viewModel.deviceStateSubjectRef.W()
                // Smart partition editing is allowed only when the robot is idle, charging or
                // fully charged.
                val idle = status == RobotStatus.IDLE || status == RobotStatus.CHARGING ||
                    status == RobotStatus.BATTERY_FULL
                if (!idle) {
                    AppHelper.showToast(
                        this,
                        R.string.activity_device_warning_edit_smart_partition_not_allowed,
                    )
                    return
                }

                // This can run before the panel is set up; returning avoids an uninitialized
                // lateinit access.
                if (!this::widgetVacuumImageControlPanel.isInitialized) return

                if (widgetVacuumImageControlPanel.controlMode == MapEditMode2.SMART_PARTITION) {
                    if (this::widgetOperationConfirm.isInitialized) {
                        widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)
                    }
                    val newDialog = dialog
                    // Any previous loading dialog is dismissed before being replaced, so only one
                    // is tracked in the dialog field.
                    newDialog?.dismiss()
                    val loader = LoadingDialog.Builder(this).build()
                    dialog = loader
                    val ref = viewModel.deviceRef
                    // The current task is stopped before the smart doors are fetched for partition
                    // editing.
                    if (ref != null) {
                        val controller = ref.get() as DeviceController?
                        controller?.stopCurrentTask()
                    }

                    val source = viewModel.getSmartDoors()
                    // deliver the result on the main thread
                    val downstream = source.n(l5.a_2.a())
                    val disposable = g6.a_2.f(
                        downstream,
                        SmartPartitionMapFetchFailure(loader, this),
                        SmartPartitionMapFetchResult(loader, this),
                    )
                    // Kept in the shared container so the request is disposed together with the
                    // other subscriptions.
                    disposables.c(disposable)
                }
            }

            else -> Unit
        }
    }

    override fun setWalls(list: ArrayList<RegionMqttModel>) {
        // The update can arrive off the main thread, so the view change is posted to the UI
        // thread.
        runOnUiThread { setRegions(this, list) }
    }

    override fun setEditEnabled(enabled: Boolean) {
        // Posted to the UI thread because the callback thread is not guaranteed.
        runOnUiThread { refreshMapView(this) }
    }

    override fun setSelectionRect(field: RectF) {
        if (animationEnabled) {
            val density = resources.displayMetrics.density
            // View size converted from pixels to dp and rounded up by 0.5. For example, 1080 px at
            // density 3 gives 360.5 dp.
            val screenWidthDp = mapView.width / density + 0.5f
            val screenHeightDp = mapView.height / density + 0.5f

            val canvas = mapView.mapData?.get()
            if (canvas != null) {
                val rect = canvas.toRect(field)
                val boxWidth = rect.width().toFloat()
                val boxHeight = rect.height().toFloat()
                // Zoom only when the box spans more than half the view on either axis. The
                // non-zero view size check keeps an unlaid-out view from being scaled.
                val widthCovered = boxWidth > screenWidthDp / 2 && mapView.width.toFloat() != 0f
                val heightCovered = boxHeight > screenHeightDp / 2 && mapView.height.toFloat() != 0f
                if (widthCovered || heightCovered) {
                    // Fit the box inside the view with a 12 px margin on each axis, using the
                    // smaller factor so neither side overflows. For example, a 1080x1920 view and
                    // a 400x200 box give min(1068/400, 1908/200) = 2.67. A zero box height gives
                    // an infinite height factor, so the width factor wins.
                    val scaleByWidth = (mapView.width - 12) / boxWidth
                    val scaleByHeight = (mapView.height - 12) / boxHeight
                    mapView.setScale(min(scaleByWidth, scaleByHeight), true)
                }
            }
            // Cleared even when the map canvas is null, so only the first selection rect can
            // trigger the automatic zoom.
            animationEnabled = false
        }
        // The field itself is always applied on the UI thread, whether or not a zoom happened.
        runOnUiThread { applyFieldArea(this, field) }
    }
}
