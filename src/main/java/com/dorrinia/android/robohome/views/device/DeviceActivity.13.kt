package com.dorrinia.android.robohome.views.device

import accounts.AccountManager
import ai.taldabex.android.vacuum.R
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.activity.BaseActivity
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import com.dorrinia.android.robohome.views.controls.map_view.MapDisplayMode
import com.dorrinia.android.robohome.views.controls.map_view.MapEditDelegate
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.MapViewDelegate
import com.dorrinia.android.robohome.views.guide.GuideWidget
import app.robot.BuildFlavor
import databinding.ActivityDeviceBinding
import delegates.GuideDelegate
import app.device3.SumecModel
import dialogs.DialogDelegate
import app.ui.widget.LoadingDialog
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import models.DeviceState
import models.WorkMode
import network.ApiErrorType
import retrofit2.HttpException
import timber.log.Timber
import ui.MessageHelper
import utils.ApiErrorParser
import alexa.GuideSettings
import utils.defaultErrorHandler
import viewmodels.DeviceStateDelegate
import viewmodels.DeviceViewModel
import viewmodels.DeviceViewModelDelegate
import viewmodels.FanModeDelegate
import viewmodels.FeatureStateDelegate
import viewmodels.ImageControlViewModel
import viewmodels.ManualControlDelegate
import app.map.MapEditMode
import viewmodels.MopModeDelegate
import viewmodels.MoreFunctionDelegate
import viewmodels.OperationConfirmDelegate
import viewmodels.SdpOperationDelegate
import viewmodels.SmartPartitionDelegate
import viewmodels.SweepDirectionDelegate
import viewmodels.VacuumOperationDelegate
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.util.concurrent.TimeUnit

/**
 * Device screen: shows one bound device's live state, map and controls, and acts as the delegate
 * for each of its widgets and the view model.
 */
class DeviceActivity : BaseActivity(), DialogDelegate, DeviceViewModelDelegate, VacuumOperationDelegate,
    SweepDirectionDelegate, FanModeDelegate, ManualControlDelegate, MapViewDelegate, MoreFunctionDelegate,
    DeviceStateDelegate, MopModeDelegate, OperationConfirmDelegate, MapEditDelegate, View.OnClickListener,
    FeatureStateDelegate, ImageControlViewModel.Delegate, SmartPartitionDelegate, SdpOperationDelegate,
    GuideDelegate {

    private lateinit var toolbar: CenterToolbar
    private lateinit var guideWidget: GuideWidget
    private lateinit var imageMapBackground: ImageView
    private lateinit var widgetVacuumOperation: VacuumOperationWidget
    private lateinit var widgetDeviceState: DeviceStateWidget
    private lateinit var widgetDeviceDisinfection: DeviceDisinfectionWidget
    private lateinit var fanModeWidget: VacuumFanModeWidget
    private lateinit var widgetSweepDirection: VacuumSweepDirectionWidget
    private lateinit var imageLoadMap: ImageView
    private lateinit var sdpOperationWidget: SDPOperationWidget
    private lateinit var operationConfirmWidget: DeviceOperationConfirmWidget
    private lateinit var widgetManualControlWidget: VacuumManualControlWidget
    private lateinit var moreFunctionWidget: VacuumMoreFuncWidget
    private lateinit var widgetVacuumFeatureState : VacuumFeatureStateWidget
    private lateinit var mapView: MapView
    private lateinit var widgetVacuumInfo: VacuumInformationWidget
    private lateinit var imageControlPanel: VacuumImageControlPanel
    private lateinit var widgetVacuumMopMode: VacuumMopModeWidget
    private lateinit var smartPartitionAreaConfigWidget: VacuumSmartPartitionAreaConfigWidget
    /**
     * The pending delayed map refresh, if any; it is replaced or disposed whenever the device
     * state changes.
     */
    private var subscription: Disposable? = null

    private lateinit var viewModel: DeviceViewModel
    private var loadingDialog: LoadingDialog? = null
    private var mapEditMode = MapEditMode.NONE
    private var animationEnabled = true

    companion object {
        /**
         * The same key is used for the intent extra and for the saved instance state.
         */
        private const val INTENT_DEVICE_ID = "INTENT.INTENT_DEVICE_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDeviceBinding.inflate(layoutInflater)
        val view = binding.root
        this.setContentView(view)
        toolbar = binding.toolbar
        guideWidget = binding.widgetGuide
        imageMapBackground = binding.imageMapBackground
        widgetVacuumOperation = binding.widgetVacuumOperation
        widgetDeviceState = binding.widgetDeviceState
        widgetDeviceDisinfection = binding.widgetDeviceSweeping
        fanModeWidget = binding.widgetFanMode
        widgetSweepDirection = binding.widgetSweepDirection
        imageLoadMap = binding.imageLoadMap
        sdpOperationWidget = binding.widgetSdpOperation
        operationConfirmWidget = binding.widgetOperationConfirm
        widgetManualControlWidget = binding.widgetManualControl
        moreFunctionWidget = binding.widgetMoreFunction
        widgetVacuumFeatureState = binding.widgetFeatureState
        mapView = binding.mapView
        widgetVacuumInfo = binding.widgetVacuumInfo
        imageControlPanel = binding.widgetVacuumImageControl
        widgetVacuumMopMode = binding.widgetMopMode
        smartPartitionAreaConfigWidget = binding.widgetSmartPartitionAreaConfig

        // Tesla builds hide the map background image and use a plain white background.
        if (BuildFlavor.getInstance().isTesla) {
            imageMapBackground.visibility = View.INVISIBLE
            view.setBackgroundColor(Color.WHITE)
        }
        binding.root.setOnClickListener(this)
        imageLoadMap.setOnClickListener(this)

        viewModel = ViewModelProvider(this).get(DeviceViewModel::class.java)
        // The view model gets weak references so it does not keep this activity alive when it
        // outlives it.
        viewModel.setControllerRef(WeakReference(this))
        viewModel.setMapViewRef(WeakReference(this))

        toolbar.setDelegate(this)

        // The intent extra takes priority over saved state. A present but null id, or no id at
        // all, sends the user back to the main screen. onCreate does not return there, so the
        // later steps depend on the null-safe deviceRef chains.
        if (intent.hasExtra(INTENT_DEVICE_ID)) {
            val targetDeviceId = intent.getStringExtra(INTENT_DEVICE_ID)
            if (targetDeviceId != null) {
                viewModel.bindDevice(targetDeviceId)
            } else {
                returnToMainScreen()
            }
        } else if (savedInstanceState != null &&
            savedInstanceState.containsKey(INTENT_DEVICE_ID)
        ) {
            val deviceId = savedInstanceState.getString(INTENT_DEVICE_ID)
            if (deviceId != null) {
                viewModel.bindDevice(deviceId)
            } else {
                returnToMainScreen()
            }
        } else {
            returnToMainScreen()
        }

        viewModel.deviceRef?.get()?.getDevice()?.deviceName?.let {
            toolbar.setTitle(it)
        }

        if (BuildFlavor.getInstance().isSumec) {
            val refDevice = viewModel.deviceRef?.get()
            refDevice?.getDevice()?.let {
                // The disinfection widget is shown only for this Sumec model; for other devices it
                // keeps its layout visibility.
                if (it.manufacturerId == SumecModel.R5_BK_2.code) {
                    widgetDeviceDisinfection.visibility = View.VISIBLE
                }
            }
        }

        // These animations are property initializers declared below. They already exist here
        // because properties are initialized before onCreate runs.
        slideInAnimation.repeatMode = Animation.REVERSE
        slideInAnimation.duration = 200L

        hideAnimation.repeatMode = Animation.REVERSE
        hideAnimation.duration = 200L

        // The first-use guide appears only in these flavors and only while the guide settings
        // still ask for it. The sweep fan mode subject decides when it can be skipped.
        if (BuildFlavor.getInstance().isTaldabexOrRobohomeOrTesla) {
            val settings = GuideSettings.getInstance()
            if (settings.shouldShowFirstGuide()) {
                guideWidget.setDelegate(WeakReference(this))
                guideWidget.showDrawGuide()
                guideWidget.setSkipAllowed(viewModel.getSweepFanModeBehaviorSubject())
                guideWidget.visibility = View.VISIBLE
            }
        }

        // The device state drives almost every widget, so all of them are updated in this one
        // main-thread handler.
        disposables.add(
            viewModel.getDeviceStateSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = defaultErrorHandler(), onNext = { state ->
                    mapView.setAutoExploring(
                        state == DeviceState.AUTO_EXPLORING_PAUSED || state == DeviceState.AUTO_EXPLORING
                    )

                    if (viewModel.isLiveMapSupported() &&
                        (state == DeviceState.SMART_SWEEP || state == DeviceState.SMART_SWEEP_PAUSE ||
                            state == DeviceState.SWEEPING || state == DeviceState.SWEEPING_PAUSED)
                    ) {
                        // Each qualifying state change replaces the pending refresh, so at most
                        // one delayed refresh is ever waiting.
                        if (subscription != null) {
                            subscription?.dispose()
                        }
                        // Refresh at once; the timer below adds one more refresh 90 seconds later.
                        // The timer emits a single time, so this is not a repeating poll.
                        viewModel.deviceRef?.get()?.refreshMap()
                        // Refresh the map again after 90 seconds if the device is still in the same state.
                        val timeout = Observable.timer(90L, TimeUnit.SECONDS, Schedulers.computation())
                            .filter { state == viewModel.deviceRef?.get()?.getStateSubject()?.value }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // Runs only when the filter saw the same state as the one captured
                                // for this change, so a state that changed during the 90 seconds
                                // gets no extra refresh.
                                viewModel.deviceRef?.get()?.refreshMap()
                            }, {
                                if (subscription != null) {
                                    subscription?.dispose()
                                }
                            }, {
                                if (subscription != null) {
                                    subscription?.dispose()
                                }
                            })
                        // Added to the shared container too, so clearing that container also drops
                        // a timer that is still waiting.
                        disposables.add(timeout)
                        // Kept apart from the container so the next state change can cancel just
                        // this timer.
                        subscription = timeout
                    } else if (subscription != null) {
                        // Leaving the sweeping and smart sweep states cancels any refresh still
                        // waiting.
                        subscription?.dispose()
                    }

                    widgetDeviceState.setDeviceState(state)
                    widgetDeviceDisinfection.setDeviceState(state)
                    widgetVacuumOperation.setButtonByDeviceState(state)
                    widgetManualControlWidget.setButtonByDeviceState(state)
                    mapView.setShowSweepingRegion(
                        state == DeviceState.REGION_SWEEP || state == DeviceState.REGION_SWEEP_PAUSED
                    )
                    mapView.setShowMopForbidden(
                        !viewModel.isMopModeSupported() ||
                            (viewModel.isMopModeSupported() &&
                                viewModel.deviceRef?.get()?.getSession()?.getWorkMode() == WorkMode.MOP)
                    )
                    widgetSweepDirection.setSpotCleaning(
                        state == DeviceState.SWEEP_SPOT || state == DeviceState.SWEEP_SPOT_PAUSED
                    )
                    mapView.setIsDrawingTrackSweeping(
                        state == DeviceState.DRAWING_SWEEP || state == DeviceState.DRAWING_SWEEP_PAUSED
                    )

                    if (viewModel.isLiveMapSupported() &&
                        (viewModel.deviceRef?.get()?.getStateSubject()?.value == DeviceState.SMART_SWEEP_PAUSE ||
                            viewModel.deviceRef?.get()?.getStateSubject()?.value == DeviceState.SMART_SWEEP)
                    ) {
                        // In smart sweep this flag replaces the mop-forbidden value set just
                        // above. It is true only with the mop installed, mop mode supported and
                        // the session in SWEEP mode.
                        viewModel.updateSmartSweepMap()
                        mapView.setShowMopForbidden(
                            widgetVacuumMopMode.mopInstalled && viewModel.isMopModeSupported() &&
                                viewModel.deviceRef?.get()?.getSession()?.getWorkMode() == WorkMode.SWEEP
                        )
                    } else if (viewModel.isLiveMapSupported() &&
                        (viewModel.deviceRef?.get()?.getStateSubject()?.value == DeviceState.SWEEPING ||
                            viewModel.deviceRef?.get()?.getStateSubject()?.value == DeviceState.SWEEPING_PAUSED)
                    ) {
                        // A second refresh in this pass for plain sweeping; the one above also ran
                        // for these states.
                        viewModel.deviceRef?.get()?.refreshMap()
                    }

                    if (viewModel.isLiveMapSupported()) {
                        // Spot, region, drawing, manual and edge modes draw their own overlays.
                        // The stored map is redrawn in Normal mode only outside them; inside them
                        // the map mode is reset.
                        if (viewModel.deviceRef?.get()?.getStateSubject()?.value != DeviceState.SWEEP_SPOT &&
                            viewModel.deviceRef?.get()?.getStateSubject()?.value != DeviceState.SWEEP_SPOT_PAUSED &&
                            viewModel.deviceRef?.get()?.getStateSubject()?.value != DeviceState.REGION_SWEEP &&
                            viewModel.deviceRef?.get()?.getStateSubject()?.value != DeviceState.REGION_SWEEP_PAUSED &&
                            viewModel.deviceRef?.get()?.getStateSubject()?.value != DeviceState.DRAWING_SWEEP &&
                            viewModel.deviceRef?.get()?.getStateSubject()?.value != DeviceState.DRAWING_SWEEP_PAUSED &&
                            viewModel.deviceRef?.get()?.getStateSubject()?.value != DeviceState.MANUAL_MOVE &&
                            viewModel.deviceRef?.get()?.getStateSubject()?.value != DeviceState.EDGE_SWEEPING &&
                            viewModel.deviceRef?.get()?.getStateSubject()?.value != DeviceState.EDGE_SWEEPING_PAUSED
                        ) {
                            // With no current map in the session, neither update nor redraw
                            // happens.
                            viewModel.deviceRef?.get()?.getSession()?.getCurrentMap()?.let {
                                mapView.updateMap(it.getMapData(), MapDisplayMode.Normal)
                                mapView.redraw()
                            }
                        } else {
                            mapView.resetMapMode()
                        }
                    } else {
                        mapView.resetMapMode()
                    }
                })
        )

        // Each of these subjects may be null. A subscription is made and tracked only when one is
        // present.
        viewModel.getPowerSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = defaultErrorHandler(), onNext = {
                widgetVacuumInfo.setVacuumBatteryInfo(it)
            })
            ?.let { disposables.add(it) }

        viewModel.getAreaSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = defaultErrorHandler(), onNext = {
                widgetVacuumInfo.setVacuumAreaInfo(it)
            })
            ?.let { disposables.add(it) }

        viewModel.getTimeSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = defaultErrorHandler(), onNext = {
                widgetVacuumInfo.setVacuumTimeInfo(it)
            })
            ?.let { disposables.add(it) }

        // Each flag updates only its own named field of the feature state widget.
        viewModel.getFeatureFlagOneSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = defaultErrorHandler(), onNext = {
                widgetVacuumFeatureState.updateState(flag1 = it)
            })
            ?.let { disposables.add(it) }

        viewModel.getFeatureFlagTwoSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = defaultErrorHandler(), onNext = {
                widgetVacuumFeatureState.updateState(flag2 = it)
            })
            ?.let { disposables.add(it) }

        viewModel.getFeatureStatusSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = defaultErrorHandler(), onNext = {
                widgetVacuumFeatureState.updateState(code = it.code)
            })
            ?.let { disposables.add(it) }

        // Device alerts open a plain dialog whose OK button only dismisses it.
        val refDevice = viewModel.deviceRef?.get()
        refDevice?.getSession()?.getAlertSubject()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onError = defaultErrorHandler(), onNext = {
                AlertDialog.Builder(this)
                    .setTitle(it.title)
                    .setMessage(it.message)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .show()
            })
            ?.let { disposables.add(it) }

        // A trial device that fails the status check is warned and usually sent away from this
        // screen.
        if (viewModel.isTrialAvailable()) {
            viewModel.deviceRef?.get()?.getDevice()?.deviceId?.let {
                val disposable = viewModel.requestTrialDeviceStatus(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ status ->
                        if (!(status.isTrialDevice && status.isActivated!! && !status.isExpired)) {
                            // With no user id the warning is shown but the screen stays open. With
                            // a user id the trial-expired message is shown and the screen closes.
                            if (AccountManager.getInstance().userId.isNullOrEmpty()) {
                                MessageHelper.showMessage(this, R.string.activity_account_warning_delete_miss_user_id)
                            } else {
                                MessageHelper.showMessage(this, R.string.activity_random_try_warning_trial_expired)
                                finish()
                            }
                        }
                    }, { e ->
                        Timber.e("check trial device status failed")
                        if (e is HttpException) {
                            val error = ApiErrorParser.parse(e)
                            when (error?.type) {
                                ApiErrorType.SERVER_INTERNAL_ERROR,
                                ApiErrorType.SERVER_NOT_IMPLEMENTED,
                                ApiErrorType.SERVER_BAD_GETAWAY ->
                                    MessageHelper.showMessage(this, R.string.warning_server_error)
                                ApiErrorType.NO_LOGIN_INFO,
                                ApiErrorType.INVALID_REFRESH_TOKEN,
                                ApiErrorType.INVALID_USER_ID ->
                                    handleLoginExpired()
                                ApiErrorType.FORBIDDEN -> {
                                    MessageHelper.showMessage(
                                        this, R.string.warning_device_owner_revoked_access_permission
                                    )
                                    finish()
                                }
                                else -> if (error != null && error.code >= 500) {
                                    MessageHelper.showMessage(this, R.string.warning_server_error)
                                }
                            }
                        } else if (e is ConnectException) {
                            // Failures that are neither HTTP nor connection errors are only
                            // logged.
                            MessageHelper.showMessage(this, R.string.warning_network_timeout)
                        }
                    })
                disposables.add(disposable)
            }
        }
    }

    /***** 属性 *****/
    private var mapSubscription: Disposable? = null

    /**
     * Declared after onCreate but created with the instance, so it is ready before onCreate adds
     * to it.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Slides in from one own-height below to the final position, in 200 ms as set in onCreate.
     */
    private val slideInAnimation = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f,
        Animation.RELATIVE_TO_SELF, 0f
    )

    /**
     * The reverse of the slide-in: moves down by one own height.
     */
    private val hideAnimation = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 1f
    )

}
