package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.activity.BaseActivity
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import com.dorrinia.android.robohome.views.device.manual_control.ManualControlActivity
import com.dorrinia.android.robohome.views.guide.GuideWidget
import com.dorrinia.android.robohome.views.settings.firmware_update.FirmwareUpdateActivity
import app.robot.BuildFlavor
import app.ui.binding.SetNameDialogBinding
import app.map.DeviceListener
import devicemodel.DeviceMenuCallback
import devicemodel.DeviceState
import app.device3.DeviceStateListener
import devicemodel.DisinfectionListener
import devicemodel.FanModeListener
import devicemodel.FeatureStateListener
import devicemodel.ManualControlListener
import app.map.MapEditMode
import devicemodel.MopModeListener
import devicemodel.MoreFunctionListener
import devicemodel.OperationConfirmListener
import devicemodel.OperationListener
import devicemodel.PartitionAreaConfigListener
import devicemodel.SweepDirectionListener
import devices.DeviceType
import extensions.getErrorHandler
import extensions.isValidName
import app.guide.GuideStepListener
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import app.mqtt.model.RegionType
import mapmodels.Shape
import app.ui.widget.LoadingDialog
import app.ui.widget.MapLoadingDialog
import app.ui.widget.TitleBarListener
import app.ui.AppHelper

class DeviceActivity : BaseActivity(),
    // listeners
    TitleBarListener,
    DeviceStateListener,
    OperationListener,
    OperationConfirmListener,
    FanModeListener,
    SweepDirectionListener,
    MapViewCallbacks,
    ManualControlListener,
    DisinfectionListener,
    MopModeListener,
    MoreFunctionListener,
    EditListener,
    View.OnClickListener,
    DeviceMenuCallback,
    DeviceListener.Callback,
    FeatureStateListener,
    PartitionAreaConfigListener,
    GuideStepListener {

    private lateinit var toolbar: CenterToolbar
    private var guideWidget: GuideWidget? = null
    private var headerImage: ImageView? = null
    private lateinit var widgetVacuumOperation: VacuumOperationWidget
    private var deviceStateWidget: DeviceStateWidget? = null
    private var deviceDisinfectionWidget: DeviceDisinfectionWidget? = null
    private var widgetFanMode: VacuumFanModeWidget? = null
    private var widgetSweepDirection: VacuumSweepDirectionWidget? = null
    private var imageLoadMap: ImageView? = null
    private lateinit var widgetSdpOperation: SDPOperationWidget
    private lateinit var widgetOperationConfirm: DeviceOperationConfirmWidget
    private lateinit var widgetManualControlWidget: VacuumManualControlWidget
    private var widgetMoreFunction: VacuumMoreFuncWidget? = null
    private var widgetVacuumFeatureState: VacuumFeatureStateWidget? = null
    private lateinit var mapView: MapView
    private var widgetVacuumInfo: VacuumInformationWidget? = null
    private var widgetVacuumImageControlPanel: VacuumImageControlPanel? = null
    private var widgetMopMode: VacuumMopModeWidget? = null

    // Partition area configuration
    private var smartPartitionAreaConfigWidget: VacuumSmartPartitionAreaConfigWidget? = null

    private lateinit var viewModel: DeviceState
    private var subscription: Disposable? = null
    private val disposables = CompositeDisposable()
    private var editMode = MapEditMode.NONE
    private var dialog: LoadingDialog? = null
    private var alertDialog: DeviceListener? = null
    private var mapLoadDisposable: Disposable? = null
    private var countdownDisposable: Disposable? = null
    private var loadingTicks: Int = 0
    private var loadingDialog: MapLoadingDialog? = null
    /**
     * Starts one full own height below its final place and slides up into position. hideAnimation
     * moves the other way.
     */
    private var slideInAnimation: TranslateAnimation =
        TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
            Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0F)
    private var hideAnimation: TranslateAnimation =
        TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
            Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, +1.0f)
    private var animationEnabled: Boolean = true
    private var mapSubscription: Disposable? = null
    private var mapReady = false

    private fun hideInputKeyboard(inputName: EditText) {
        AppHelper.hideKeyboard(this, inputName)
    }

    // Switches the device to the map at [index] and shows the map loading progress.
    private fun onMapSelected(index: Int) {
        val currentDialog = this.loadingDialog
        // Only one loading dialog is kept. Any dialog still showing is dismissed before it is
        // replaced.
        if (currentDialog != null && currentDialog.isShowing) {
            this.loadingDialog?.dismiss()
            this.loadingDialog = null
        }
        this.loadingDialog = MapLoadingDialog.Builder(this)
            .setDescription(resources.getString(R.string.activity_device_warning_loading_map))
            .setProgress(0)
            .build()
        // An index outside the map id list throws here. A null id skips the switch, but the map
        // state is still reset and the progress dialog still runs.
        val mapId = this.viewModel.getMapIds()[index]
        if (mapId != null) {
            this.viewModel.getDeviceRef()?.get()?.switchMap(mapId)
        }
        resetMapState()
        scheduleMapRefresh()
        startLoadingCountdown()
    }

    private fun openFirmwareUpdate(deviceId: String?) {
        val intent = Intent(this, FirmwareUpdateActivity::class.java)
        // This key must match the one the receiving activity reads the device id from.
        intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
        startActivity(intent)
    }

    private fun resetToIdle() {
        setEditEnabled(true)
        viewModel.resetMapView()
    }

    private fun scheduleMapRefresh() {
        // The reset of loadingTicks is posted to the main thread, the same thread that increments
        // it, so a new countdown starts again from 0.
        val fetchSequence = Observable.just(0)
        val onComplete = fetchSequence.observeOn(AndroidSchedulers.mainThread())
        val onComplete2 = onComplete.subscribeBy(onNext = { this.loadingTicks = 0 })
        this.disposables.add(onComplete2)
    }

    private fun refreshRegions() {
        this.dialog?.dismiss()
        val loading = LoadingDialog.Builder(this).build()

        val regionType = RegionType.SWEEP
        val vacuum = this.viewModel
        // All SWEEP regions are sent in three lists: selected, pending and the full set.
        val selectedList: List<Shape> = this.mapView.getSelectedRegionsOfType(regionType)
        val selectedList2: List<Shape> = this.mapView.getPendingRegionsOfType(regionType)
        val selectedList3 = this.mapView.getRegionsOfType(regionType)

        val saveResult = vacuum.saveRegions(
            selectedList,
            selectedList2,
            selectedList3
        )
        val saveResult2 = saveResult.observeOn(AndroidSchedulers.mainThread())
        val throwableConsumer = getErrorHandler()
        val disposable = saveResult2.subscribeBy(
            onError = throwableConsumer,
            onNext = { loading.dismiss() }
        )
        this.disposables.add(disposable)
    }

    private fun showRegionNameDialog() {
        val contentView = SetNameDialogBinding.inflate(this.layoutInflater)
        val inputName = contentView.inputName
        inputName.requestFocus()
        var selectedRegionName = this.mapView.selectedRegionName
        if (selectedRegionName == null) {
            selectedRegionName =
                if (this.editMode == MapEditMode.SWEEP_AREA) {
                    getString(R.string.activity_device_text_default_region_name)
                } else {
                    getString(R.string.activity_device_text_default_forbid_name)
                }
        }
        inputName.setText(selectedRegionName, TextView.BufferType.NORMAL)
        // Puts the cursor after the prefilled name so typing appends to it.
        inputName.setSelection(selectedRegionName.length)
        // The click listener holds the activity only weakly. If it has been collected, the click
        // does nothing.
        val reference = WeakReference(this)
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.activity_device_warning_title_change_region_name)
            .setView(contentView.root)
            .setPositiveButton(
                android.R.string.ok,
                DialogInterface.OnClickListener { dialogInterface, _ ->
                    val inputContent = inputName.text.toString()
                    val activityRef: DeviceActivity = reference.get() ?: return@OnClickListener
                    // Checks run in this order: blank, longer than 20 characters, invalid
                    // characters, then a name already used. Exactly 20 characters is accepted.
                    // Only input that passes all four replaces the selected region name.
                    if (inputContent.isNotEmpty() && !inputContent.isBlank()) {
                        if (inputContent.length > 20) {
                            AppHelper.showToast(activityRef, R.string.activity_device_warning_region_name_invalid)
                        } else if (!isValidName(inputContent)) {
                            AppHelper.showToast(
                                activityRef,
                                R.string.activity_device_warning_region_name_character_limit
                            )
                        } else if (this.mapView.hasRegionName(inputContent)) {
                            AppHelper.showToast(
                                activityRef,
                                R.string.activity_device_warning_forbid_region_name_unique
                            )
                        } else {
                            this.mapView.selectedRegionName = inputContent
                        }
                    } else {
                        AppHelper.showToast(activityRef, R.string.activity_device_warning_region_name_empty)
                    }
                    // The dialog closes on every outcome, so rejected input is thrown away after
                    // the toast, not kept for editing.
                    dialogInterface.dismiss()
                },
            )
            .setNegativeButton(
                android.R.string.cancel,
                DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.cancel() },
            )
            .create()
        // The keyboard is shown once the dialog is visible and hidden on any dismiss, including
        // cancel.
        dialog.setOnShowListener(DialogInterface.OnShowListener {
            AppHelper.showKeyboard(this@DeviceActivity, inputName)
        })
        dialog.setOnDismissListener(DialogInterface.OnDismissListener {
            AppHelper.hideKeyboard(this@DeviceActivity, inputName)
        })
        dialog.show()
    }

    private fun setOperationPanelVisible(
        isVisible: Boolean
    ) {
        val operationPanel = this.widgetOperationConfirm
        // The confirm panel and the operation widget swap places. INVISIBLE keeps their layout
        // space, so the screen does not reflow.
        operationPanel.visibility = if(isVisible) View.VISIBLE else View.INVISIBLE
        // The OK label is restored when the panel hides, so a later showing starts with the
        // default text.
        if (isVisible == false) {
            this.widgetOperationConfirm.setButtonOkText(android.R.string.ok)
        }

        // Vacuum devices use widgetVacuumOperation. Every other device type uses
        // widgetSdpOperation.
        if (this.viewModel.getDeviceDirection() === DeviceType.VACUUM) {
            this.widgetVacuumOperation.visibility = if(isVisible) View.INVISIBLE else View.VISIBLE
            return
        }
        this.widgetSdpOperation.visibility = if(isVisible) View.INVISIBLE else View.VISIBLE
    }

    private fun setManualControlVisible(
        isVisible: Boolean
    ) {

        val useManualControlActivity =
            BuildFlavor.instanceLazy.useManualControlActivity
        // With the flavor flag set, a separate activity is started on every call, and isVisible is
        // not read.
        when (useManualControlActivity) {
            false -> {
                val widget = this.widgetManualControlWidget
                widget.visibility = if(isVisible) View.VISIBLE else View.INVISIBLE
                if (this.viewModel.getDeviceDirection() === DeviceType.VACUUM) {
                    this.widgetVacuumOperation.visibility = if(isVisible) View.INVISIBLE else View.VISIBLE
                } else {
                    this.widgetSdpOperation.visibility = if(isVisible) View.INVISIBLE else View.VISIBLE
                }

            }
            true -> {
                val intent = Intent(this, ManualControlActivity::class.java)

                val deviceRef = this.viewModel.getDeviceRef()
                val deviceId: String? = deviceRef?.get()?.getDevice()?.deviceId

                intent.putExtra("INTENT.INTENT_DEVICE_ID", deviceId)
                startActivity(intent)
            }
        }

    }

    // Advances the map loading progress by 3% every 90 ms, up to 99%.
    private fun startLoadingCountdown() {
        val countdownDisposable = this.countdownDisposable
        // An older countdown is disposed first so that two timers never advance loadingTicks
        // together and make progress jump.
        if (countdownDisposable != null && !countdownDisposable.isDisposed) {
            countdownDisposable.dispose()
        }
        // Each tick n shows 3n percent, so 33 ticks at 90 ms reach 99% after about 2.97 s and
        // never show 100%. The interval runs on the computation scheduler, and results are moved
        // to the main thread because they update the dialog.
        val timerSequence = Observable.interval(90, TimeUnit.MILLISECONDS, Schedulers.computation())

        this.countdownDisposable =
            timerSequence
                .takeWhile { this.loadingTicks < 33 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.loadingTicks = this.loadingTicks + 1
                    this.loadingDialog?.setProgress2(this.loadingTicks * 3)
                    this.loadingDialog?.setDescription(
                        resources.getString(R.string.activity_device_warning_loading_map) + "(" + (this.loadingTicks * 3) + "%)")
                }, { this.loadingDialog?.dismiss() })
        this.disposables.add(this.countdownDisposable!!)
    }

    companion object
}
