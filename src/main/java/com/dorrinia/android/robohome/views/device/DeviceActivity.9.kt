package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import app.activity.BaseActivity
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.guide.GuideWidget
import app.robot.BuildFlavor
import app.guide.GuideStepListener
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import app.mqtt.model.RobotStatus
import alexa.GuideSettings
import app.ui.widget.LoadingDialog
import app.ui.widget.MapLoadingDialog
import app.ui.widget.TitleBarListener
import app.ui.AppHelper
import app.map.ConfirmCallback
import vacuum.ControlMode
import vacuum.DeviceControlListener
import vacuum.DeviceMenu
import app.map.DevicePresenter
import vacuum.DrawingSweepListener
import vacuum.FanModeListener
import vacuum.FeatureStateListener
import vacuum.ImageControlPanelListener
import app.map.MapChangeListener
import app.map.MapEditMode
import app.map.MapTouchListener
import vacuum.MopModeListener
import vacuum.OperationConfirmListener
import vacuum.PartitionAreaConfigListener
import app.map.PartitionAreaMode
import vacuum.SweepDirectionListener
import java.lang.ref.WeakReference

class DeviceActivity : BaseActivity(), TitleBarListener, DeviceControlListener, FeatureStateListener,
    PartitionAreaConfigListener, ImageControlPanelListener, DrawingSweepListener, MapViewCallbacks,
    FanModeListener, ConfirmCallback,
    MapTouchListener, OperationConfirmListener, EditListener, View.OnClickListener, MapChangeListener,
    DeviceMenu.DeviceMenuCallback, MopModeListener, SweepDirectionListener, GuideStepListener {

    companion object

    private val disposables = CompositeDisposable()

    private lateinit var viewModel: DevicePresenter
    private lateinit var imageLoadMap: ImageView

    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    private lateinit var widgetFanMode: VacuumFanModeWidget
    private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget
    private lateinit var widgetVacuumMopMode: VacuumMopModeWidget
    private lateinit var widgetVacuumInfo: VacuumInformationWidget
    private lateinit var widgetDeviceState: DeviceStateWidget
    private lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget
    private lateinit var guideWidget: GuideWidget
    private lateinit var widgetVacuumSmartPartitionAreaConfig: VacuumSmartPartitionAreaConfigWidget
    private lateinit var mapView: MapView
    private lateinit var toolbar: CenterToolbar
    private var editMode = MapEditMode.NONE
    private var dialog: LoadingDialog? = null
    private var loadingDialog: MapLoadingDialog? = null


    /**
     * Editing smart partitions is allowed only while the robot is IDLE, CHARGING or BATTERY_FULL.
     * A null status fails this check, so an unknown state blocks editing.
     */
    override fun showSmartPartitionConfig() {
        val deviceStatus = viewModel.deviceStateSubjectRef.value
        val startSmartFix = deviceStatus == RobotStatus.IDLE
                || deviceStatus == RobotStatus.CHARGING
                || deviceStatus == RobotStatus.BATTERY_FULL
        if (!startSmartFix) {
            AppHelper.showToast(this, R.string.activity_device_warning_edit_smart_partition_not_allowed)
            return
        }

        // The widgets are lateinit, so each is touched only once it has been assigned. The confirm
        // widget is hidden so the partition config panel takes its place.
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
     * Mop presence is pushed to both the feature-state badge and the mop-mode widget so the two
     * stay in step.
     */
    override fun isMopInstalled(mopInstalled: Boolean) {
        widgetVacuumFeatureState.updateState(mopInstalled)
        widgetVacuumMopMode.setMopInstalled(mopInstalled)
    }

    override fun loadSmartPartitions() {
        // judge firmware version first
        if (!viewModel.isSmartPartitionFirmwareSupported()) {
            // A null or cleared device reference counts as not the owner and gets the user
            // message.
            val isOwner = viewModel.deviceRef?.get()?.isCurrentDevice == true
            val errMsgBuilder = if (isOwner)
                R.string.activity_device_warning_drawing_sweep_firmware_require_for_owner
            else
                R.string.activity_device_warning_drawing_sweep_firmware_require_for_user
            AppHelper.showToast(this, errMsgBuilder)
            return
        }

        val deviceStatus = viewModel.deviceStateSubjectRef.value
        val startSmartFix = deviceStatus == RobotStatus.IDLE
                || deviceStatus == RobotStatus.CHARGING
                || deviceStatus == RobotStatus.BATTERY_FULL
        if (!startSmartFix) {
            AppHelper.showToast(this, R.string.activity_device_warning_edit_smart_partition_not_allowed)
            return
        }
        if (::widgetOperationConfirm.isInitialized) {
            widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)
        }
        // Any earlier loading dialog is dismissed before the field is replaced, so it is not left
        // on screen with no reference.
        dialog?.dismiss()
        val loading = LoadingDialog.Builder(this).build()
        dialog = loading
        val observable = viewModel.getSmartPartitions()
                .observeOn(AndroidSchedulers.mainThread())
        // The dialog closes on both success and error. The subscription joins the shared
        // disposables so it ends when they are cleared.
        disposables.add(observable.subscribeBy(
                onError = { loading.dismiss() },
                onSuccess = { loading.dismiss() }
        ))
    }

    override fun showRenameAreaDialog() {
        // Forbidden and sweep areas use the generic rename dialog. Smart partitions also need an
        // allowed robot state and the label control mode.
        if (editMode == MapEditMode.FORBIDDEN_AREA
                || editMode == MapEditMode.SWEEP_AREA) {
            showRegionNameDialog()
        } else if (editMode == MapEditMode.SMART_PARTITION) {
            val deviceStatus = viewModel.deviceStateSubjectRef.value
            val startSmartFix = deviceStatus == RobotStatus.IDLE
                    || deviceStatus == RobotStatus.CHARGING
                    || deviceStatus == RobotStatus.BATTERY_FULL
            if (!startSmartFix) {
                AppHelper.showToast(this, R.string.activity_device_warning_edit_smart_partition_not_allowed)
                return
            }

            if (!::widgetVacuumImageControlPanel.isInitialized) return
            if (widgetVacuumImageControlPanel.controlMode == ControlMode.SMART_PARTITION_AREA_LABEL) {
                val inputView = layoutInflater.inflate(R.layout.dialog_change_name, null)
                val inputEdit = inputView.findViewById<View>(R.id.input_name) as EditText
                inputEdit.requestFocus()
                val areaName = mapView.selectedAreaName
                if (areaName != null) {
                    inputEdit.setText(areaName)
                    // Puts the cursor after the prefilled name so typing appends to it.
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
                inputDialog.setOnDismissListener({ onRegionNameDialogDismissed(pThis, inputEdit, it) })
                inputDialog.show()

            }
        }
    }

    override fun handleOperateClick() {
        // View-only users are stopped before any connection or status check.
        if (viewModel.deviceRef?.get()?.deviceMoshi?.isViewOnly == true) {
            AppHelper.showToast(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        val device = viewModel.deviceRef?.get()
        // The connection warning shows only while reconnects are still being retried. Once the
        // retry limit is reached, the status check below handles it.
        if (device != null && !device.isRetryLimitReached && !device.isConnected) {
            AppHelper.showToast(this, R.string.warning_mqtt_connection_error)
            return
        }
        // With no known status the tap is silently ignored.
        val status = viewModel.deviceStateSubjectRef.value ?: return
        when (status) {
            RobotStatus.SPEECH_UPDATING -> AppHelper.showToast(this, R.string.activity_device_voice_warning_operate_denied)
            RobotStatus.FIRMWARE_UPDATING -> AppHelper.showToast(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
            RobotStatus.OFFLINE, RobotStatus.CONNECTING -> AppHelper.showToast(this, R.string.activity_device_warning_device_offline_operation_not_execute)
            RobotStatus.RECOVER_LOCALIZATION -> AppHelper.showToast(this, R.string.activity_device_warning_back_to_charge_disabled)
            // A tap while returning home pauses the return, and a tap while that return is paused
            // resumes it. Any other allowed state starts cleaning.
            RobotStatus.BACK_HOME -> viewModel.pauseCleaning()
            RobotStatus.BACK_HOME_PAUSED -> viewModel.resumeCleaning()
            else -> viewModel.startCleaning()
        }
    }

    override fun enterDrawingSweepMode() {
        // The readiness checks run only when the draw guide will not be shown. While the guide is
        // shown they are skipped, and both paths then enter drawing mode.
        if (!BuildFlavor.instanceLazy.isDrawGuideSupported() ||
            !GuideSettings.instance.shouldShowDrawSweepGuide) {
            if (viewModel.deviceStateSubjectRef.value === RobotStatus.FIRMWARE_UPDATING) {
                AppHelper.showToast(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
                return
            }
            if (viewModel.deviceStateSubjectRef.value === RobotStatus.SPEECH_UPDATING) {
                AppHelper.showToast(this, R.string.activity_device_warning_voice_updating_forbid_operating)
                return
            }
            if (viewModel.deviceStateSubjectRef.value === RobotStatus.OFFLINE) {
                AppHelper.showToast(this, R.string.warning_device_is_offline)
                return
            }
            if (viewModel.deviceStateSubjectRef.value === RobotStatus.CONNECTING) {
                AppHelper.showToast(this, R.string.warning_device_is_offline)
                return
            }
            // Drawing is refused while dyeing is in progress, unless the robot is also navigating.
            if (viewModel.isDyeingInProgress() && !viewModel.isNavigating()) {
                AppHelper.showToast(this, R.string.activity_device_warning_drawing_sweep_disabled)
                return
            }
            val mapSize = viewModel.mapRef?.get()?.size
            // A map with zero width or height counts as no map.
            if (mapSize == null || mapSize.x == 0 || mapSize.y == 0) {
                AppHelper.showToast(this, R.string.activity_device_warning_drawing_sweep_no_map)
                return
            }
            if (!viewModel.isDrawingSweepFirmwareSupported()) {
                val isOwner = viewModel.deviceRef?.get()?.isCurrentDevice == true
                val errMsgBuilder = if (isOwner)
                    R.string.activity_device_warning_drawing_sweep_firmware_require_for_owner
                else
                    R.string.activity_device_warning_drawing_sweep_firmware_require_for_user
                AppHelper.showToast(this, errMsgBuilder)
                return
            }
        } else {
            guideWidget.setDelegate(WeakReference(this))
            guideWidget.showDrawGuide()
            guideWidget.visibility = View.VISIBLE
        }
        toggleMoreFunction()
        setOperationPanelVisible(true)
        widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)
        toolbar.setTitle(R.string.activity_device_title_drawing_sweep)
        // Later callbacks such as the rename dialog read this mode to choose their behaviour.
        editMode = MapEditMode.DRAW_PATH
        widgetVacuumImageControlPanel.apply {
            visibility = View.VISIBLE
            applyControlMode(ControlMode.DRAWING_SWEEP)
        }

        // Status and settings widgets are hidden so the drawing panel and the map are the only
        // controls left.
        widgetFanMode.visibility = View.GONE
        widgetSweepDirection.visibility = View.GONE
        widgetVacuumMopMode.visibility = View.GONE
        widgetVacuumInfo.visibility = View.GONE
        widgetDeviceState.visibility = View.GONE

        widgetVacuumFeatureState.visibility = View.GONE
        imageLoadMap.visibility = View.GONE

        mapView.apply {
            // Both drawing edits and track drawing are turned on, so a path can be drawn on the
            // map in this mode.
            setDrawingEditEnabled(true)
            setDrawingTrackEnabled(true)
        }

        if (::widgetVacuumImageControlPanel.isInitialized) {
            // The panel is first set to DRAWING_SWEEP and then moved on to DRAWING_SWEEP_ADD, so
            // drawing mode opens ready to add a path.
            widgetVacuumImageControlPanel.applyControlMode(ControlMode.DRAWING_SWEEP_ADD)
        }
    }
}
