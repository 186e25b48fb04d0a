package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.Intent
import android.graphics.RectF
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.activity.BaseActivity
import app.device3.DeviceController
import app.map.AreaEditCallback
import app.map.MapDataCallback
import app.map.ExploreCallback
import app.map.FirmwareCallback
import app.map.DeviceStatusCallback
import app.map.DeviceViewCallback
import app.map.MapListCallback
import app.map.RobotEventCallback
import app.map.TaskCallback
import app.map.ConfirmCallback
import app.map.DeviceListener
import app.map.DevicePresenter
import app.map.MapChangeListener
import app.map.MapEditMode
import app.map.ControlPanelMode
import app.map.MapTouchListener
import app.map2.Line
import app.guide.GuideStepListener
import app.mqtt.model.SmartAreaData
import app.robot.BuildFlavor
import app.rx.SubscriptionToken
import app.ui.widget.TitleBarListener
import alexa.BitmapDecoder
import alexa.GuideSettings
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.guide.GuideWidget
import java.lang.ref.WeakReference

class DeviceActivity : BaseActivity(), TitleBarListener, DeviceViewCallback, MapDataCallback, DeviceStatusCallback, RobotEventCallback,
    TaskCallback, MapViewCallbacks, AreaEditCallback, ConfirmCallback, MapTouchListener, MapListCallback, EditListener,
    View.OnClickListener, MapChangeListener, DeviceListener.DeviceMenuCallback, FirmwareCallback, ExploreCallback, GuideStepListener {

    companion object {
        /**
         * Request codes that tell the results apart in onActivityResult.
         */
        const val RC_CLEAR_MAP = 1

        const val RC_OPEN_GALLERY = 2
    }

    private lateinit var mapView: MapView
    private lateinit var widgetVacuumOperation: VacuumOperationWidget
    private lateinit var widgetFanMode: VacuumFanModeWidget
    private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget
    private lateinit var widgetMoreFunction: VacuumMoreFuncWidget
    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    private lateinit var widgetVacuumMopMode: VacuumMopModeWidget
    private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
    private lateinit var guideWidget: GuideWidget
    private lateinit var viewModel: DevicePresenter
    private var subscription: SubscriptionToken? = null
    private var alertDialog: DeviceListener? = null
    private var editMode = MapEditMode.NONE
    /**
     * Slides the view down by its own full height (Y delta 0 to 1 relative to self) with no X
     * movement; used when hiding the more-functions panel.
     */
    private val hideAnimation =
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
        )

    /**
     * Both callbacks may run off the main thread, so map view updates are posted to the UI thread.
     */
    override fun showDoors(doors: List<Line>) = runOnUiThread { mapView.setVirtualWall(doors) }

    override fun setPathPoints(smartAreaData: List<SmartAreaData>) {
        mapView.setSmartAreaProperties(smartAreaData)
    }


    override fun showExploreConfirmDialog() {
        /* 如果设备的版本号大于最低要求版本，不提示更新固件，但提示用户是否确认开始建图 */
        if (viewModel.isFirmwareAtMostMinH()) {
            AlertDialog.Builder(this)
                .setMessage(R.string.activity_device_dialog_confirm_auto_exploring)
                .setNegativeButton(android.R.string.cancel) { di, _ -> di.dismiss() }
                .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.autoExplore() }
                .show()
            // Returning here keeps the firmware-update prompts below from also showing.
            return
        }

        /* 如果是设备所有者，提示需要更新固件 */
        val controller = viewModel.getDeviceRef()?.get() as DeviceController?
        if (controller != null && controller.isCurrentDevice()) {
            AlertDialog.Builder(this)
                .setMessage(R.string.warning_firmware_update_owner)
                .setNegativeButton(android.R.string.cancel) { di, _ -> di.dismiss() }
                .setPositiveButton(android.R.string.ok) { _, _ -> openFirmwareUpdate() }
                .show()
        } else {
            AlertDialog.Builder(this)
                .setMessage(R.string.warning_firmware_update_user)
                .setPositiveButton(android.R.string.ok) { di, _ -> di.dismiss() }
                .show()
        }
    }

    override fun onSelectionChanged(selected: Boolean) {
        val mode = if (selected) {
            ControlPanelMode.REGION_CHOSEN
        } else {
            ControlPanelMode.REGION_NON_CHOSEN
        }
        widgetVacuumImageControlPanel.applyControlMode(mode, mapView.regionEditMode, editMode)
    }

    override fun refreshMapState() {
        // This callback can arrive before the map view is assigned; returning early avoids the
        // lateinit exception.
        if (!::mapView.isInitialized) {
            return
        }
        // Editing areas are only redrawn in forbidden-area or sweep-area mode; every other mode
        // ignores the refresh.
        if (editMode == MapEditMode.FORBIDDEN_AREA || editMode == MapEditMode.SWEEP_AREA) {
            mapView.refreshEditingAreas()
        }
    }

    override fun hideSettingPanels() {
        widgetVacuumMopMode.setSettingVisibility(false)
        widgetSweepDirection.setSettingVisibility(false)
        // The hide animation only plays when the panel is visible, so a hidden panel is not
        // animated again.
        if (widgetMoreFunction.visibility == View.VISIBLE) {
            widgetMoreFunction.startAnimation(hideAnimation)
            widgetMoreFunction.visibility = View.INVISIBLE
        }
        widgetVacuumOperation.setMoreFuncImageResource(R.mipmap.activity_device_more_func)
    }

    override fun setViewport(field: RectF) {
        runOnUiThread { mapView.showFieldOnMap(field) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_CLEAR_MAP -> {
                // A missing result intent or a missing extra both count as false, leaving editing
                // enabled.
                if (data?.getBooleanExtra("com.dorrinia.robohome.android.intent.clear_map", false) == true) {
                    setEditEnabled(false)
                }
            }

            RC_OPEN_GALLERY -> {
                if (resultCode != RESULT_OK) {
                    return
                }
                val uri = data?.data
                // true only when the picked image could be decoded and handed to the map
                val loaded = uri?.let {
                    // The stream is closed by use; a null URI, a null stream or an undecodable
                    // image all make loaded false.
                    contentResolver.openInputStream(it)?.use { input ->
                        val imageData = input.readBytes()
                        val width = mapView.width
                        // The image is sampled to fit a square as wide as the map view, e.g. 1080
                        // x 1080 for a 1080 px wide view.
                        val bmp = BitmapDecoder.instance.decodeSampled(imageData, width, width)
                        if (bmp != null) {
                            mapView.setDrawingImage(bmp)
                            true
                        } else {
                            false
                        }
                    }
                } ?: false
                if (loaded) {
                    mapView.setIsDrawingWithPicture(true)
                    widgetVacuumImageControlPanel.applyControlMode(ControlPanelMode.DRAWING_SWEEP_PICTURE)
                    widgetOperationConfirm.setButtonOkText(R.string.activity_account_button_upload_avatar)
                } else {
                    // On failure the drawing-with-picture flag is cleared so the map does not wait
                    // for an image.
                    mapView.setIsDrawingWithPicture(false)
                    Toast.makeText(this, R.string.activity_device_warning_failed_to_parse_image_data, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    override fun onClick(v: View?) {
        if (v?.id == R.id.image_load_map) {

            // When this flavor supports it and the load-map guide is still due, the guide replaces
            // the favorite-map dialog.
            if (BuildFlavor.instance.isGuideSupported() && GuideSettings.instance.shouldShowLoadMapGuide()) {
                // The delegate is passed weakly so the guide does not keep the activity alive.
                guideWidget.setDelegate(WeakReference(this))
                guideWidget.startGuide()
                guideWidget.visibility = View.VISIBLE
                return
            }

            alertDialog = DeviceListener.Builder(this).build(viewModel.getFavoriteMapNames(), this)
            return
        }

        if (v?.id == R.id.constraint_device_root) {
            // These checks skip widgets not yet assigned, because reading an unassigned lateinit
            // property throws.
            if (::widgetFanMode.isInitialized) {
                widgetFanMode.setSettingVisibility(false)
            }
            if (::widgetSweepDirection.isInitialized) {
                widgetSweepDirection.setSettingVisibility(false)
            }
            // The panel is set to INVISIBLE right after the animation starts, so it stays laid out
            // while it slides away.
            if (::widgetMoreFunction.isInitialized && widgetMoreFunction.visibility == View.VISIBLE) {
                widgetMoreFunction.startAnimation(hideAnimation)
                widgetMoreFunction.visibility = View.INVISIBLE
            }
        }
    }

}
