package com.dorrinia.android.robohome.views.device

import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.guide.GuideWidget
import app.device3.DeviceType
import device.shouldShowFirmwareUpdate
import app.guide.GuideStepListener
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import map.ConfirmDialog
import map.DeviceActionListener
import map.DeviceControlListener
import app.device3.DeviceEventListener
import map.DeviceFeatureListener
import map.DeviceMenuCallback
import map.DeviceOperationListener
import app.map.DevicePresenter
import map.DeviceSettingListener
import map.DeviceStatusListener
import map.DeviceViewListener
import map.FragmentShareDeviceBinding
import app.map.MapChangeListener
import app.map.MapEditMode
import app.map.MapTouchListener
import app.mqtt.model.RobotStatus
import app.robot.BuildFlavor
import app.ui.AppHelper
import app.ui.widget.MapLoadingDialog
import app.ui.widget.TitleBarListener
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Device controlling
 */
class DeviceActivity: BaseActivity(), TitleBarListener, DeviceViewListener, DeviceStatusListener,
  FragmentShareDeviceBinding, DeviceOperationListener, DeviceControlListener, MapViewCallbacks,
  MapTouchListener, EditListener, View.OnClickListener, MapChangeListener, DeviceMenuCallback,
  DeviceFeatureListener, DeviceEventListener, GuideStepListener, DeviceActionListener,
  ConfirmDialog.ConfirmCallback, DeviceSettingListener {

  override fun onStart() {
    super.onStart()
    viewModel.attachToDeviceController()
    viewModel.refreshDeviceStatus()
    val mapRef = viewModel.getMapRef()
    // Any missing map or device data ends onStart here. Layers, widget setup, the redraw timer and
    // the settings icon are then all skipped, and mapReady stays false so the next onStart tries
    // again.
    if (mapRef == null) {
      return
    }
    val deviceController = viewModel.getDeviceRef()?.get() ?: return
    val sweepMapData = deviceController.getDeviceState()?.getSweepMapData() ?: return
    val robotrackCache = viewModel.getDeviceRef()?.get()?.getDeviceState()
      ?.getRobotrackCache() ?: return
    val dyeingMapData = viewModel.getDeviceRef()?.get()?.getDeviceState()
      ?.getDyeingMapData() ?: return
    mapView.initLayers(
      mapRef,
      WeakReference(sweepMapData),
      WeakReference(dyeingMapData),
      WeakReference(robotrackCache),
      WeakReference(this)
    )
    // The map starts at twice the screen density, so a density of 3.0 gives a scale of 6.0.
    val scale = resources.displayMetrics.density * 2.0f
    mapView.setScale(scale, false)
    mapView.setMopForbiddenFeatureSupport(viewModel.isWaterBoxSupported())
    mapView.setLayersVisible(true)
    // Widget delegates and visibility are set only once per activity instance. Later onStart calls
    // skip this block.
    if (!mapReady) {
      mapReady = true
      //setup views for each device controller
      if (viewModel.getDeviceDirection() == DeviceType.VACUUM) {
        widgetSdpOperation.visibility = View.GONE
        widgetVacuumOperation.delegate = WeakReference(this)
        widgetSweepDirection.delegate = WeakReference(this)
        widgetFanMode.delegate = WeakReference(this)
        widgetVacuumFeatureState.delegate = WeakReference(this)
        widgetVacuumFeatureState.shouldShowWaterBox = viewModel.isWaterBoxOneSupported()
        widgetMoreFunction.delegate = WeakReference(this)
        widgetVacuumImageControlPanel.delegate = WeakReference(this)
        widgetVacuumMopMode.delegate = WeakReference(this)
        // Mop mode is shown only for devices that support smart partitioning.
        widgetVacuumMopMode.visibility = if (viewModel.isSmartPartitionCapable()) {
          View.VISIBLE
        } else {
          View.GONE
        }
        widgetMoreFunction.setDeviceViewModel(WeakReference(viewModel))
        widgetVacuumSmartPartitionAreaConfig.setDelegate(WeakReference(this))
      } else if (viewModel.getDeviceDirection() == DeviceType.SDP &&
        BuildFlavor.getInstanceLazy().isRobohome()
      ) {
        widgetSdpOperation.setDelegate(WeakReference(this))
        widgetVacuumOperation.visibility = View.GONE
        widgetSdpOperation.visibility = View.VISIBLE
        widgetFanMode.visibility = View.GONE
        widgetSweepDirection.visibility = View.GONE
        imageLoadMap.visibility = View.GONE
        widgetMoreFunction.visibility = View.GONE
        widgetVacuumFeatureState.visibility = View.GONE
        widgetVacuumMopMode.visibility = View.GONE
      } else {
        widgetVacuumOperation.visibility = View.GONE
        widgetFanMode.visibility = View.GONE
        widgetSweepDirection.visibility = View.GONE
        imageLoadMap.visibility = View.GONE
        widgetMoreFunction.visibility = View.GONE
        widgetVacuumFeatureState.visibility = View.GONE
        widgetVacuumMopMode.visibility = View.GONE
      }
    }
    // Unlike the widgets above, these two get their delegates on every onStart.
    widgetOperationConfirm.setDelegate(WeakReference(this))
    widgetManualControlWidget.setDelegate(WeakReference(this))
    viewModel.refreshAllViews(true)
    viewModel.startRadicalMode()

    // Redraw the map every 50 ms on the main thread
    subscription = Observable.interval(50, TimeUnit.MILLISECONDS, Schedulers.a())
      .z(AndroidSchedulers.mainThread())
      .B { _ -> Observable.just(-1) }
      .subscribeBy(onNext = {
        this.mapView.updateAnimation()
      }).apply {
        disposables.f(this)
      }
    //Red-dot
    val showRedDot = run {
      //Step 1, Determine whether the settings button shows a red dot
      if (viewModel.getDeviceRef()?.get()?.isCurrentDevice() != true) {
        return@run false
      }
      if (!(viewModel.getDeviceRef()?.get()?.getDeviceState()
          ?.isShouldUpdateFirmware() == true
          || viewModel.getDeviceRef()?.get()?.getDeviceState()
          ?.isShouldUpdateConsumables() == true)
      ) {
        return@run false
      }
      // Identity comparison is enough here because RobotStatus values are enum constants.
      if ((viewModel.getDeviceRef()?.get()?.getStateSubject()?.W()
          === RobotStatus.OFFLINE)
        || (viewModel.getDeviceRef()?.get()?.getStateSubject()?.W()
          === RobotStatus.CONNECTING)
      ) {
        return@run false
      }
      // The device id is sent to the update screen, so without an id no prompt is offered.
      val updateTaskId = viewModel.getDeviceRef()?.get()?.getDevice()?.getDeviceId()
      //Step 2, Determine if you need to prompt the user
      if (updateTaskId != null && viewModel.getDeviceRef()?.get()?.let {
          shouldShowFirmwareUpdate(it)
        } == true) {
        // Only a firmware update can trigger the dialog; a pending consumables update alone never
        // does. The presenter must also allow the prompt, and the firmware flag must read false.
        val shouldShowDialog = (viewModel.shouldPromptFirmwareUpdate() &&
          (viewModel.getDeviceRef()?.get()?.getDeviceState()
            ?.isShouldUpdateFirmware() == true
            && (viewModel.getDeviceRef()?.get()?.getFirmwareFlag()
            ?.W() == false)))
        if (shouldShowDialog) {
          AppHelper.showConfirmDialog(this,
            R.string.activity_device_warning_new_firmware_available,
            R.string.button_update_now,
            R.string.button_update_later,
            { dialog: DialogInterface, _: Int ->
              dialog.dismiss()
              //user clicked to upgrade firmware now
              viewModel.quit(false)
              startActivity(Intent(this, FirmwareUpdateActivity::class.java).apply {
                // This keeps the intent within this app's package.
                `package` = packageName
                putExtra("device_id", updateTaskId)
              })
            }, { dialog: DialogInterface, _: Int ->
              dialog.dismiss()
            })
        }
      }
      // Once the red-dot checks pass, the dot shows whether or not the dialog was offered or
      // accepted.
      true
    }
    toolbar.setRightButton2Image(
      if (showRedDot) R.mipmap.activity_device_setting_with_red_dot
      else R.mipmap.activity_device_setting_without_red_dot
    )
  }

  private lateinit var toolbar: CenterToolbar
  private lateinit var guideWidget: GuideWidget
  private lateinit var headerImage: ImageView
  private lateinit var widgetVacuumOperation: VacuumOperationWidget
  private lateinit var deviceDisinfectionWidget: DeviceDisinfectionWidget
  private lateinit var widgetFanMode: VacuumFanModeWidget
  private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget
  private lateinit var imageLoadMap: ImageView
  private lateinit var widgetSdpOperation: SDPOperationWidget
  private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
  private lateinit var widgetManualControlWidget: VacuumManualControlWidget
  private lateinit var widgetMoreFunction: VacuumMoreFuncWidget
  private lateinit var widgetVacuumFeatureState: VacuumFeatureStateWidget
  private lateinit var mapView: MapView
  private lateinit var widgetVacuumImageControlPanel: VacuumImageControlPanel
  private lateinit var widgetVacuumMopMode: VacuumMopModeWidget
  private lateinit var widgetVacuumSmartPartitionAreaConfig: VacuumSmartPartitionAreaConfigWidget
  private lateinit var viewModel: DevicePresenter
  private var subscription: Disposable? = null
  private val disposables = CompositeDisposable()
  private var loadingDialog: MapLoadingDialog? = null
  private var mapReady: Boolean = false
  private var editMode: MapEditMode = MapEditMode.NONE
  private var animationEnabled: Boolean = true

  companion object

}
