package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import app.activity.BaseActivity
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.guide.GuideWidget
import app.robot.BuildFlavor
import app.map.ConfirmCallback
import devicecontrol.ControlPanelMode
import app.map.DeviceListener.DeviceMenuCallback
import app.map.DevicePresenter
import devicecontrol.DeviceStateDelegate
import devicecontrol.FanModeDelegate
import devicecontrol.FeatureStateDelegate
import devicecontrol.ImageControlDelegate
import devicecontrol.InformationDelegate
import app.map.MapChangeListener
import app.map.MapEditMode
import app.map.MapTouchListener
import devicecontrol.MopModeDelegate
import devicecontrol.MoreFunctionDelegate
import devicecontrol.OperationWidgetDelegate
import devicecontrol.SweepDirectionDelegate
import app.guide.GuideStepListener
import app.mqtt.model.RobotStatus
import alexa.GuideSettings
import app.ui.AppHelper
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarListener
import java.lang.ref.WeakReference

class DeviceActivity : BaseActivity(),
        TitleBarListener, OperationWidgetDelegate, DeviceStateDelegate, FanModeDelegate,
        MopModeDelegate, MoreFunctionDelegate, MapViewCallbacks, SweepDirectionDelegate,
        ConfirmCallback, MapTouchListener, ImageControlDelegate, EditListener, View.OnClickListener,
        MapChangeListener, DeviceMenuCallback, FeatureStateDelegate, InformationDelegate,
        GuideStepListener {

    // region fields
    private lateinit var toolbar: CenterToolbar
    private lateinit var guideWidget: GuideWidget
    private lateinit var widgetVacuumOperation: VacuumOperationWidget
    private lateinit var widgetDeviceState: DeviceStateWidget
    private lateinit var widgetFanMode: VacuumFanModeWidget
    private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget
    private lateinit var imageLoadMap: ImageView
    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    private lateinit var widgetMoreFunction: VacuumMoreFuncWidget
    private lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget
    private lateinit var mapView: MapView
    private lateinit var widgetVacuumInfo: VacuumInformationWidget
    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    private lateinit var widgetVacuumMopMode: VacuumMopModeWidget
    private lateinit var viewModel: DevicePresenter

    private var subscription: m5.b? = null

    private var dialog: LoadingDialog? = null

    private val disposables = m5.a()

    private var editMode = MapEditMode.NONE

    // slides the more-function menu down out of view
    private var hideAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f)

    // endregion fields

    // region overrides
    override fun onStop() {
        super.onStop()
        viewModel.setNormalMode()
        // Nothing is removed when no subscription was ever stored.
        subscription?.let { disposables.e(it) }
    }
    // endregion overrides

    // region callbacks
    override fun onEditFinished() {
        widgetFanMode.setSettingVisibility(false)
        widgetSweepDirection.setSettingVisibility(false)
        widgetVacuumMopMode.setSettingVisibility(false)
        // The slide runs only when the menu is actually showing, so an already hidden menu does
        // not animate.
        if (widgetMoreFunction.visibility == View.VISIBLE) {
            widgetMoreFunction.startAnimation(hideAnimation)
            // The slide started just above still draws while the view is invisible. INVISIBLE
            // rather than GONE keeps the menu's layout space.
            widgetMoreFunction.visibility = View.INVISIBLE
        }
        widgetVacuumOperation.refreshButtonState()
    }
    // endregion callbacks

    // region smart partition
    override fun startSmartPartition() {
        val guideSupported = BuildFlavor.getInstanceLazy().supportsGuide()
        // The guide needs both a build flavor that supports it and the setting that says the smart
        // partition guide is still due.
        val shouldShowGuide = guideSupported
                && GuideSettings.getInstance().shouldShowSmartPartitionGuide()
        if (shouldShowGuide) {
            // When the guide is shown, none of the status checks in the other branch run, and only
            // the map check below still applies.
            guideWidget.setDelegate(WeakReference(this))
            guideWidget.showSmartPartitionGuide()
            guideWidget.visibility = View.VISIBLE
        } else {
            // check parameters
            if (!viewModel.isFirmwareAtMostMinG()) {
                AppHelper.showToast(this, R.string.activity_sweep_partition_warning_smart_partition_firmware_require)
                return
            }
            if (viewModel.deviceStateSubjectRef.robotStatus
                    == RobotStatus.FIRMWARE_UPDATING) {
                AppHelper.showToast(this, R.string.activity_device_warning_firmware_updating_forbid_operating)
                return
            }
            if (viewModel.deviceStateSubjectRef.robotStatus
                    == RobotStatus.SPEECH_UPDATING) {
                AppHelper.showToast(this, R.string.activity_device_warning_voice_updating_forbid_operating)
                return
            }
            if (viewModel.deviceStateSubjectRef.robotStatus
                    == RobotStatus.OFFLINE) {
                AppHelper.showToast(this, R.string.warning_device_is_offline)
                return
            }
            // CONNECTING gets the same offline message as OFFLINE, since the device cannot take
            // commands yet.
            if (viewModel.deviceStateSubjectRef.robotStatus
                    == RobotStatus.CONNECTING) {
                AppHelper.showToast(this, R.string.warning_device_is_offline)
                return
            }
            val dyeing = viewModel.isDyeingInProgress
            // Dyeing blocks smart partition only while the robot is not navigating.
            if (dyeing && !viewModel.isNavigating) {
                AppHelper.showToast(this, R.string.activity_device_warning_current_state_disabled_smart_partition)
                return
            }
            val cleanAllowed = viewModel.isCleanAllowed
            if (!cleanAllowed) {
                AppHelper.showToast(this, R.string.activity_device_warning_smart_partition_is_disabled)
                return
            }
        }

        // a non-empty map is required
        val mapSize = viewModel.mapRef?.get()?.getSize()

        // A null size (no map reference, or nothing behind it) and a size with zero width or
        // height all count as no map, and partition mode is not entered.
        if (mapSize == null || mapSize.x == 0 || mapSize.y == 0) {
            AppHelper.showToast(this, R.string.activity_device_warning_smart_partition_no_map)
            return
        }

        toggleMoreFunction()
        setOperationPanelVisible(true)

        editMode = MapEditMode.SMART_PARTITION
        widgetVacuumImageControlPanel.visibility = View.VISIBLE
        widgetVacuumImageControlPanel.applyControlMode(ControlPanelMode.SMART_PARTITION)

        // The confirm buttons become start-clean and cancel for the partition session.
        widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)
        widgetOperationConfirm.setButtonCancelText(android.R.string.cancel)

        // GONE frees the layout space of every status and mode widget, so only the image control
        // panel and the confirm buttons stay over the map.
        widgetFanMode.visibility = View.GONE
        widgetSweepDirection.visibility = View.GONE
        widgetVacuumMopMode.visibility = View.GONE
        widgetVacuumInfo.visibility = View.GONE
        widgetDeviceState.visibility = View.GONE
        widgetVacuumFeatureState.visibility = View.GONE
        imageLoadMap.visibility = View.GONE

        toolbar.setTitle(R.string.activity_device_title_smart_partition)
        mapView.showSmartAreaLayers()

        // process map and prompt
        dialog?.dismiss()

        val dlg = LoadingDialog.Builder(this)
                .build()


        val dyeingMapSubscription = viewModel.getDyeingMapData()
                .h(l5.a.a())
                .let {
                    // The error handler and the map loader receive the same dialog instance.
                    g6.a.d(
                            it,
                            PartitionMapErrorHandler(dlg, this),
                            SmartPartitionMapLoader(dlg, this)
                    )
                }

        // This subscription is not stored in `subscription`, so the removal in onStop does not
        // reach it.
        disposables.c(dyeingMapSubscription)

        subscribeSmartAreaProperties()

    }
    // endregion smart partition
}
