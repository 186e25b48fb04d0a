package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import app.activity.BaseActivity
import app.map.ConfirmCallback
import presenter.ControlPanelMode
import presenter.DeviceActionListener
import presenter.DeviceCommandListener
import app.device3.DeviceEventListener
import app.map.DeviceListener
import presenter.DeviceModeListener
import presenter.DevicePanelListener
import app.map.DevicePresenter
import presenter.DeviceRegionListener
import presenter.DeviceStatusListener
import presenter.DeviceUpdateListener
import presenter.DeviceViewListener
import presenter.DeviceWidgetListener
import app.map.MapChangeListener
import presenter.MapOperationMode
import app.guide.GuideStepListener
import app.ui.AppHelper
import app.ui.widget.TitleBarListener
import app.version.VersionComparator
import app.robot.BuildFlavor
import app.mqtt.model.RobotStatus
import alexa.AppVersionConfig
import alexa.GuideSettings
import com.dorrinia.android.common_models.utils.ComparisonResult
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapEditMode
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.controls.map_view.RegionDisplayMode
import com.dorrinia.android.robohome.views.guide.GuideWidget
import java.lang.ref.WeakReference

class DeviceActivity : BaseActivity(),
    TitleBarListener,
    DeviceViewListener,
    DeviceEventListener,
    DeviceUpdateListener,
    DeviceCommandListener,
    DeviceModeListener,
    MapViewCallbacks,
    DevicePanelListener,
    ConfirmCallback,
    DeviceRegionListener,
    DeviceWidgetListener,
    EditListener,
    View.OnClickListener, MapChangeListener, DeviceListener.DeviceMenuCallback, DeviceActionListener, DeviceStatusListener, GuideStepListener {

    companion object

    //representation class of activity title
    private lateinit var toolbar: CenterToolbar

    //guides views
    private lateinit var guideWidget: GuideWidget

    private lateinit var deviceStateWidget: DeviceStateWidget

    private lateinit var widgetFanMode: VacuumFanModeWidget

    private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget

    private lateinit var imageLoadMap: ImageView

    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget

    private lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget

    //map view
    private lateinit var mapView: MapView

    private lateinit var widgetVacuumInfo: VacuumInformationWidget

    //edit control panel
    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel

    private lateinit var widgetVacuumMopMode: VacuumMopModeWidget

    internal lateinit var viewModel: DevicePresenter
    private var subscription: m5.b_2? = null
    private var editMode: MapOperationMode =
        MapOperationMode.NONE

    private var animationEnabled: Boolean = true
    private var alertDialog: DeviceListener? = null

    override fun enterSpotCleanMode() {
        // When the spot guide is shown, none of the status checks below run, and the method still
        // goes on to open spot editing.
        if (BuildFlavor.instanceLazy.isGuideFlavor() &&
            GuideSettings.instance.shouldShowSweepSpotGuide()
        ) {
            // The guide only holds a weak reference, so it does not keep the activity alive.
            guideWidget.delegate = WeakReference(this)
            guideWidget.showSpotGuide()
            guideWidget.visibility = View.VISIBLE
        } else {
            when {
                viewModel.deviceStateSubjectRef.value == RobotStatus.FIRMWARE_UPDATING -> {
                    AppHelper.showWarning(
                        this,
                        R.string.activity_device_warning_firmware_updating_forbid_operating
                    )
                    return
                }
                viewModel.deviceStateSubjectRef.value == RobotStatus.SPEECH_UPDATING -> {
                    AppHelper.showWarning(
                        this,
                        R.string.activity_device_warning_voice_updating_forbid_operating
                    )
                    return
                }
                viewModel.deviceStateSubjectRef.value == RobotStatus.OFFLINE -> {
                    AppHelper.showWarning(this, R.string.warning_device_is_offline)
                    return
                }
                viewModel.deviceStateSubjectRef.value == RobotStatus.CONNECTING -> {
                    AppHelper.showWarning(this, R.string.warning_device_is_offline)
                    return
                }
                // Dyeing blocks spot cleaning only while the robot is not navigating.
                viewModel.isDyeingInProgress() && !viewModel.isNavigating() -> {
                    AppHelper.showWarning(
                        this,
                        R.string.activity_device_warning_spot_clean_disabled
                    )
                    return
                }
                // The let has no safe call, so it also receives null. A missing map, missing size,
                // or zero width or height all count as "no map".
                viewModel.mapRef?.get()?.size.let { it == null || it.x == 0 || it.y == 0 } -> {
                    AppHelper.showWarning(
                        this,
                        R.string.activity_device_warning_sweep_spot_no_map
                    )
                    return
                }
                else -> Unit
            }
        }

        toggleMoreFunction()

        setOperationPanelVisible(true)
        widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)

        toolbar.setTitle(R.string.activity_device_title_edit_spot_clean)
        editMode = MapOperationMode.SPOT
        mapView.setMapGestureMode(MapEditMode.SPOT)

        // Hides the settings and status widgets while a spot is edited. enterForbiddenAreaMode
        // hides the same set.
        widgetFanMode.visibility = View.GONE

        widgetSweepDirection.visibility = View.GONE

        widgetVacuumMopMode.visibility = View.GONE

        widgetVacuumInfo.visibility = View.GONE

        deviceStateWidget.visibility = View.GONE

        widgetVacuumFeatureState.visibility = View.GONE

        imageLoadMap.visibility = View.GONE
    }

    /** Enter forbidden editor  */
    override fun enterForbiddenAreaMode() {

        when {
            // As in spot mode, showing the guide skips the status checks, and the forbidden-area
            // editor still opens.
            BuildFlavor.instanceLazy.isGuideFlavor()
                    && GuideSettings.instance.shouldShowForbiddenRegionGuide() -> {
                guideWidget.delegate = WeakReference(this)
                guideWidget.showForbiddenGuide()
                guideWidget.visibility = View.VISIBLE
            }
            viewModel.deviceStateSubjectRef.value == RobotStatus.FIRMWARE_UPDATING -> {
                AppHelper.showWarning(
                    this,
                    R.string.activity_device_warning_firmware_updating_forbid_operating
                )
                return
            }
            viewModel.deviceStateSubjectRef.value == RobotStatus.SPEECH_UPDATING -> {
                AppHelper.showWarning(
                    this,
                    R.string.activity_device_warning_voice_updating_forbid_operating
                )
                return
            }
            viewModel.deviceStateSubjectRef.value == RobotStatus.OFFLINE -> {
                AppHelper.showWarning(this, R.string.warning_device_is_offline)
                return
            }
            viewModel.deviceStateSubjectRef.value == RobotStatus.CONNECTING -> {
                AppHelper.showWarning(this, R.string.warning_device_is_offline)
                return
            }
            // A pending map refresh blocks editing before the map size is even checked.
            viewModel.isMapNeedsRefresh() -> {
                AppHelper.showWarning(
                    this,
                    R.string.activity_device_warning_edit_forbid_disabled
                )
                return
            }
            viewModel.mapRef?.get()?.size.let { it == null || it.x == 0 || it.y == 0 } -> {
                AppHelper.showWarning(
                    this,
                    R.string.activity_device_warning_eidt_forbid_no_map
                )
                return
            }
            // This dialog does not return. The editor opens underneath it, and the buttons are
            // handled by onMopForbiddenConfirmed and onNegativeClicked.
            viewModel.isWaterBoxSupported() && GuideSettings.instance.shouldShowMopForbiddenWarning() -> {
                AlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.activity_device_text_mop_forbidden_definition)
                    .setIcon(R.mipmap.activity_device_region_mop_forbidden)
                    .setPositiveButton(android.R.string.ok, this::onMopForbiddenConfirmed)
                    .setNegativeButton(
                        R.string.activity_device_center_button_ignore,
                        this::onNegativeClicked
                    )
                    .show()
            }
        }

        toggleMoreFunction()

        setOperationPanelVisible(true)

        widgetVacuumInfo.visibility = View.GONE

        widgetFanMode.visibility = View.GONE

        widgetSweepDirection.visibility = View.GONE

        widgetVacuumMopMode.visibility = View.GONE

        deviceStateWidget.visibility = View.GONE

        widgetVacuumFeatureState.visibility = View.GONE

        imageLoadMap.visibility = View.GONE

        toolbar.setTitle(R.string.activity_device_title_forbid_edit)
        // Set before the control panel is configured, which takes the same mode explicitly.
        editMode = MapOperationMode.FORBIDDEN_AREA

        widgetVacuumImageControlPanel.visibility = View.VISIBLE
        // The panel starts with no region chosen.
        widgetVacuumImageControlPanel.applyControlMode(
            ControlPanelMode.REGION_NON_CHOSEN,
            editMode = MapOperationMode.FORBIDDEN_AREA
        )

        // The gesture mode and region display mode are set together, so the map both draws and
        // edits forbidden regions.
        mapView.setMapGestureMode(MapEditMode.REGION_FORBIDDEN)
        mapView.setRegionEditMode(RegionDisplayMode.FORBIDDEN)
    }

    override fun confirmLoadMap(mapId: Int) {
        // Closes the menu dialog before any warning or confirm dialog is shown, so the two are
        // never open together.
        alertDialog?.dismiss()

        // Firmware gate. shouldCallOwner is true only when the device is known and is not the
        // current device. A null device falls back to the owner message.
        if (!viewModel.isFirmwareAtMostMinB()) {
            val shouldCallOwner =
                viewModel.deviceRef?.get()?.isCurrentDevice() == false
            AppHelper.showWarning(
                this,
                if (shouldCallOwner) {
                    R.string.warning_firmware_update_user
                } else {
                    R.string.warning_firmware_update_owner
                }
            )
            return
        }

        // A null device or trial flag counts as not a trial.
        val isTrial = viewModel.deviceRef?.get()?.device?.isTrial == true
        if (isTrial) {
            AppHelper.showWarning(
                this,
                R.string.activity_random_try_warning_no_operate_permission
            )
            return
        }

        val deviceState = viewModel.deviceRef?.get()?.stateSubject?.value
        // Relies on the declaration order of RobotStatus. A null state maps to -1 and is refused.
        // Only the two ordinal ranges and ERROR allow loading, and their empty branches simply
        // fall through to the version check.
        when (deviceState?.ordinal ?: -1) {
            in RobotStatus.REBOOTING.ordinal..RobotStatus.SPEECH_UPDATE_FAILED.ordinal -> {
            }
            in RobotStatus.START.ordinal..RobotStatus.HOME_AND_CHARGING.ordinal -> {
            }
            RobotStatus.ERROR.ordinal -> {
            }
            else -> {
                AppHelper.showWarning(
                    this,
                    R.string.fragment_load_map_warning_wrong_device_status_unable_load_map
                )
                return
            }
        }

        val currentFirmware: String =
            viewModel.deviceRef?.get()?.deviceState?.currentFirmwareVersion ?: ""
        val webFirmware: String = AppVersionConfig.lazyInstance.storeUrl ?: ""
        val compRet = VersionComparator.compare(currentFirmware, webFirmware)
        // Loading continues only when the comparison returns SAME or DESCENDING. Any other result
        // shows the firmware-required warning and nothing is loaded.
        if (!(compRet == ComparisonResult.SAME || compRet == ComparisonResult.DESCENDING)) {
            AppHelper.showWarning(
                this,
                R.string.fragment_load_map_warning_firmware_require
            )
        } else {
            val activity = this
            AppHelper.showOkDialog(this, R.string.fragment_load_map_warning_load_map_confirm,
                { di, i ->
                    onMapLoadConfirmed(activity, mapId, di, i)
                },
                { di, i ->
                    onLoadMapCancelled(di, i)
                })
        }
    }

    override fun pickImageForDrawPath() {
        // Picking an image is ignored unless draw-path editing is active.
        if (editMode != MapOperationMode.DRAW_PATH) {
            return
        }
        val intent = Intent().apply {
            this.type = "image/*"
            action = Intent.ACTION_GET_CONTENT
        }
        // The chosen content comes back through the activity result under request code 2. The
        // handler must check that same code.
        startActivityForResult(intent, 2)
    }
}
