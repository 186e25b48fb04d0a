package com.dorrinia.android.robohome.views.device

import alexa.MapRenderer
import alexa.UnitConverter
import ai.taldabex.android.vacuum.R
import android.content.Intent
import android.view.View
import app.activity.BaseActivity
import app.activity.ExtraStore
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
import viewmodel.DeviceMenu
import app.map.DevicePresenter
import app.map.MapChangeListener
import app.map.MapTouchListener
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RegionType
import app.mqtt.model.RobotStatus
import app.ui.AppHelper
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.settings.DeviceSettingActivity
import com.dorrinia.android.robohome.views.share.ShareActivity

class DeviceActivity : BaseActivity(), TitleBarListener,
        ActivityCallbackJ, ActivityCallbackD, ActivityCallbackH, ActivityCallbackR, ActivityCallbackT, MapViewCallbacks,
        ActivityCallbackA, ConfirmCallback, MapTouchListener,
        ActivityCallbackL, EditListener, View.OnClickListener, MapChangeListener,
        DeviceMenu.DeviceMenuCallback, ActivityCallbackF, ActivityCallbackE, GuideStepListener {

    private lateinit var viewModel : DevicePresenter

    override fun onTitleBarAction(element: TitleBarAction ) {
        if( element == TitleBarAction.BACK ) {
            finish()
        }

        if( element == TitleBarAction.RIGHT_BUTTON_TWO) {
            var deviceId = viewModel.deviceRef?.get()?.device?.deviceId
            if (deviceId != null) {
                val intent = Intent(this, DeviceSettingActivity::class.java)
                deviceId = viewModel.deviceRef?.get()?.device?.deviceId
                intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                startActivityForResult(intent, 1)
            }
        }

        if( element == TitleBarAction.RIGHT_BUTTON_ONE ) {
            val mapCache = viewModel.mapRef?.get()
            val deviceId = viewModel.deviceRef?.get()?.device?.deviceId

            // Sharing needs both a device id and a cached map; if either is missing nothing
            // happens and no toast is shown.
            if (deviceId != null && mapCache != null) {
                val deviceData = viewModel.deviceRef?.get()?.deviceState
                val regions = deviceData?.regions
                val status = viewModel.deviceRef?.get()?.stateSubject?.value

                // The dyeing layer is only drawn when no targeted or manual run is going on
                val bMapCache = if (viewModel.isCleanAllowed()
                        && status !in listOf(RobotStatus.SWEEP_SPOT, RobotStatus.SWEEP_SPOT_PAUSED,
                                RobotStatus.REGION_SWEEP, RobotStatus.REGION_SWEEP_PAUSED,
                                RobotStatus.DRAWING_SWEEP, RobotStatus.DRAWING_SWEEP_PAUSED,
                                RobotStatus.MANUAL_MOVE)) {
                    deviceData?.dyeingMapData
                } else {
                    null
                }

                // The smart-sweep path needs cleaning to be allowed, but a plain sweep or paused
                // sweep shows its path either way.
                val bPath = if (viewModel.isCleanAllowed()
                        && status in listOf(RobotStatus.SMART_SWEEP, RobotStatus.SMART_SWEEP_PAUSE)) {
                    deviceData?.smartSweeping
                } else if (status in listOf(RobotStatus.SWEEPING, RobotStatus.SWEEPING_PAUSED)) {
                    deviceData?.smartSweeping
                } else {
                    null
                }

                // Mop-forbidden zones count as forbidden here, so they appear on the shared image
                // outside region sweeps too.
                val forbiddens = ArrayList<RegionMqttModel>()
                regions?.forEach{
                    if (it.type == RegionType.FORBIDDEN || it.type == RegionType.MOP_FORBIDDEN) {
                        forbiddens.add(it)
                    }
                }

                // A region sweep shows all regions, otherwise only the forbidden ones
                val rRegions =
                        if (status in listOf(RobotStatus.REGION_SWEEP_PAUSED, RobotStatus.REGION_SWEEP)) {
                            regions
                        } else {
                            forbiddens
                        }

                val dock = deviceData?.dock
                val virtualWall = deviceData?.virtualWall
                val tracks = deviceData?.robotrackCache?.tracks

                // The last argument is true only when a dyeing layer was picked above.
                val bmp = MapRenderer.compose(
                        this, mapCache, bMapCache, dock, virtualWall,
                        rRegions, tracks, false, bPath, bMapCache != null
                )

                if (bmp != null) {
                    // The bitmap goes through ExtraStore under "SHARE_BITMAP" rather than the
                    // intent, since intent extras are parceled and a large bitmap can exceed the
                    // binder transaction size limit.
                    ExtraStore.put("SHARE_BITMAP", bmp)
                    val intent = Intent(this, ShareActivity::class.java)
                    intent.putExtra("INTENT.INTENT_DEVICE_ID", viewModel.deviceRef?.get()?.device?.deviceId)
                    // With no percentage value yet, 0 is converted and sent.
                    val percentage = viewModel.sweepPercentSubjectB?.value ?: 0
                    intent.putExtra("AREA", UnitConverter.convertAreaForDisplay(percentage).toString())
                    val duration = viewModel.sweepAreaSubject?.value
                    intent.putExtra("DURATION", (duration ?: null).toString())
                    startActivity(intent)
                } else {
                    // A null bitmap from the renderer ends here with a warning instead of opening
                    // the share screen.
                    AppHelper.showToast(this, R.string.activity_device_warning_unable_to_share)
                }
            }
        }

    }

    override fun setZones(zones: List<RegionMqttModel>) {
        // Map views may only be changed on the UI thread; runOnUiThread runs the block at once
        // when already on it, otherwise posts it.
        runOnUiThread {
            showRegionsOnMap(zones)
        }
    }


}
