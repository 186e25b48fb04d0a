/*
 * Runs a vacuum robot's main control screen: a live map, a status line, area, time and battery
 * readouts, a sweep button and a function panel of map and settings items. onViewCreated builds
 * the map layers and presenter, then subscribes to the shared presenter's streams through small
 * handler classes that hold the fragment only weakly. It also starts a 50 ms tick that animates
 * the map; onDestroyView clears all of these and drops the binding. After that, late callbacks
 * find a null binding and do nothing. The sweep button sends one command behind a loading dialog,
 * which the next state report or a 15 s timer closes. Panel items open map-editing fragments, send
 * direct commands, show overlay choice dialogs whose answer index maps back to an enum ordinal, or
 * open settings screens after a chain of checks.
 */
package ai.taldabex.android.app.views.device.vacuum

import ai.taldabex.android.vacuum.R
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.choice.DialogContent
import app.choice.ValueCallback
import app.device.config.ControlMapItem
import app.device.config.MapFragment
import app.device.config.MapViewPresenter
import app.device.config.PlaybackControl
import app.device.config.RegionEditFragment
import app.device.config.SweepCommand
import app.devicesettings.DeviceSettingsPresenter
import app.map.DevicePresenter
import app.rx.schedulers.AndroidSchedulers
import app.ui.binding.Vacuum2DeviceMainBinding
import app.ui.widget.LoadingDialog
import com.dorrinia.android.robohome.views.settings.SettingOfflineActivity
import com.dorrinia.android.robohome.views.settings.adatpive_floor_detection.AdaptiveFloorDetectionActivity
import com.dorrinia.android.robohome.views.settings.do_not_disturb.DoNotDisturbActivity
import com.dorrinia.android.robohome.views.settings.load_map.LoadMapActivity
import com.dorrinia.android.robohome.views.settings.schedule.ScheduleSweepActivity
import com.dorrinia.android.robohome.views.settings.sweep_partition.SweepPartitionActivity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import app.choice.ChoiceDialogView
import app.choice.ChoiceListener
import app.device.config.FindMeDialog
import app.ui.AppHelper
import app.mqtt.model.FanSpeed
import app.mqtt.model.RobotStatus
import app.mqtt.model.SweepDirection
import app.mqtt.model.FanMode
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Serves as the sweep widget's PlaybackControl, where start, pause and stop mean sweep, home and
 * more. It is also the function panel's ValueCallback, through onResult.
 */
class VacuumOperationFragment : Fragment(), PlaybackControl, ValueCallback {

    /**
     * Set in onCreateView and nulled in onDestroyView; every handler reads it with ?. so callbacks
     * arriving after the view is gone change nothing.
     */
    internal var binding: Vacuum2DeviceMainBinding? = null
    /**
     * Scoped to the host activity through activityViewModels, so it outlives this fragment's view
     * and is shared with the fragments opened from the panel.
     */
    internal val viewModel: DevicePresenter by activityViewModels()
    /**
     * At most one loading dialog is tracked: start() dismisses the previous one before building a
     * new one.
     */
    internal var loadingDialog: LoadingDialog? = null
    /**
     * The 15 s timeout of the latest sweep command; it is disposed by whichever reply handler
     * fires, by the next start() or by onDestroyView.
     */
    internal var timerDisposable: Disposable? = null
    // Run when a yes/no overlay is confirmed (see handleConfirmDismiss).
    internal var pendingConfirm: (() -> Unit)? = null
    /**
     * The only strong reference this screen keeps to the map presenter; the view model gets a
     * WeakReference, so nulling this field lets the presenter be collected.
     */
    private var mapPresenter: MapViewPresenter? = null
    /**
     * Holds every subscription tied to the current view except the sweep timeout.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = Vacuum2DeviceMainBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // Handlers get this weak reference so a pending subscription never keeps a destroyed
        // fragment alive.
        val weakSelf = WeakReference(this)
        binding.sweepOperationWidget.delegate = WeakReference(this)
        binding.controlFuncPanel.setListener(this)
        // The panel starts hidden; stop() toggles it and showFragment hides it again.
        binding.controlFuncPanel.visibility = View.GONE
        binding.statusWidget.setViewModel(viewModel)
        viewModel.getDeviceRef()?.get()?.getDevice()?.let { binding.controlFuncPanel.set(it) }
        // Map layers and presenter are built only when the device and its state resolve; otherwise
        // mapPresenter stays null and the map view gets no layers here.
        viewModel.getDeviceRef()?.get()?.getDeviceState()?.let { state ->
            binding.mapView.initLayers(WeakReference(state.mapData), WeakReference(state.sweepMapData),
                WeakReference(state.dyeingMapData), WeakReference(state.robotrackCache))
            // The presenter holds the map view callbacks weakly, so this fragment keeps the strong reference.
            val presenter = MapViewPresenter(viewModel, state.mapData, binding.mapView)
            // Unpaused here and paused again in onDestroyView before the reference is dropped.
            presenter.paused = false
            mapPresenter = presenter
            viewModel.setMapViewRef(WeakReference(presenter))
        }

        // The status stream drives three things per report: the sweep button label, the region
        // overlay and the status text.
        disposables.add(viewModel.getDeviceStateSubjectRef().observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = DeviceStatusHandler(weakSelf)))
        // These three subjects may be null; then nothing is subscribed and the information widget
        // keeps whatever it showed.
        viewModel.getSweepAreaSubject()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onNext = VacuumAreaInfoHandler(weakSelf))?.let { disposables.add(it) }
        viewModel.getSweepTimeSubject()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onNext = VacuumTimeInfoHandler(weakSelf))?.let { disposables.add(it) }
        viewModel.getBatterySubject()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onNext = VacuumBatteryInfoHandler(weakSelf))?.let { disposables.add(it) }
        // Ticks every 50 ms, about 20 times a second, to advance the map animation until the
        // disposables are cleared.
        disposables.add(Observable.interval(50L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = MapRefreshHandler(weakSelf)))
        // Called only after every subscription is in place, so anything it pushes through the
        // subjects reaches the handlers above.
        viewModel.refreshAllViews(true)
    }

    override fun onDestroyView() {
        // clear() rather than dispose(): a disposed CompositeDisposable rejects later add calls,
        // while a cleared one can take the subscriptions of a recreated view.
        disposables.clear()
        // The timeout is kept outside disposables, so it is disposed on its own here; that stops a
        // pending timeout alert from firing after the view is gone.
        timerDisposable?.dispose()
        loadingDialog?.dismiss()
        // Paused before release because the view model may still reach the presenter through its
        // weak reference until it is collected.
        mapPresenter?.paused = true
        mapPresenter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Sweep button: starts, pauses or resumes as its label says, behind a loading dialog that the
     * next state report (or a 15 s timeout) closes.
     */
    override fun start() {
        val widget = binding?.sweepOperationWidget ?: return
        val weakSelf = WeakReference(this)
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialog.Builder(requireContext()).build()
        // A second press replaces the earlier timeout, so only the latest command can time out.
        timerDisposable?.dispose()
        timerDisposable = Observable.timer(15L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = NetworkTimeoutHandler(weakSelf))
        // skip(1) ignores the first emission, which for a behavior-style subject is the state
        // already known, so only the next report counts; firstElement takes one report and
        // completes, and map turns it into the Int the reply handlers accept.
        val reply = viewModel.getDeviceStateSubjectRef().skip(1).firstElement().map { it.ordinal }
            .observeOn(AndroidSchedulers.mainThread())
        // The label the button shows right now chooses the command; each branch subscribes to the
        // reply before sending, so a fast state report is not missed.
        when (widget.sweepButtonStatus) {
            SweepCommand.SWEEP -> {
                disposables.add(reply.subscribeBy(onSuccess = SweepStopHandler(weakSelf)))
                viewModel.startCleaning()
            }
            SweepCommand.PAUSE -> {
                disposables.add(reply.subscribeBy(onSuccess = SweepPauseHandler(weakSelf)))
                viewModel.pauseCleaning()
            }
            SweepCommand.RESUME -> {
                disposables.add(reply.subscribeBy(onSuccess = SweepResumeHandler(weakSelf)))
                viewModel.resumeCleaning()
            }
        }
    }

    // Home icon: sends the robot back to its dock.
    override fun pause() {
        viewModel.backHome()
    }

    // More icon: shows or hides the function panel.
    override fun stop() {
        val panel = binding?.controlFuncPanel ?: return
        panel.visibility = if (panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    override fun onResult(result: ControlMapItem) {
        val weakSelf = WeakReference(this)
        when (result) {
            // All six map-editing items open the same RegionEditFragment, told which feature to
            // edit through setFeatureType.
            ControlMapItem.RegionItem, ControlMapItem.RestrictedAreaItem, ControlMapItem.VirtualWallItem,
            ControlMapItem.SpotCleanItem, ControlMapItem.DrawSweepItem, ControlMapItem.SmartPartitionItem -> {
                val fragment = RegionEditFragment()
                fragment.setFeatureType(result)
                showFragment(fragment)
            }
            ControlMapItem.ManualControlItem -> showFragment(MapFragment())
            ControlMapItem.EdgeSweepItem -> viewModel.startEdgeSweep()
            // Auto-explore is sent only from the OK button; cancel just closes the dialog.
            ControlMapItem.AutoExploreItem -> AlertDialog.Builder(requireContext())
                .setMessage(R.string.activity_device_dialog_confirm_auto_exploring)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.autoExplore() }
                .show()
            ControlMapItem.FindItem -> {
                // The command is sent first and the dialog is shown right after. A 5 s timer then
                // closes it, and doOnDispose also closes it if the view is destroyed before the
                // timer fires.
                viewModel.findMe()
                val dialog = FindMeDialog.Builder(requireContext()).build()
                disposables.add(Observable.timer(5L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .doOnDispose { dialog.dismiss() }
                    .subscribeBy(onNext = DialogDismissHandler(dialog)))
            }
            ControlMapItem.WindSpeedItem -> {
                // The current fan mode is decoded from the subject's stored code; if the device,
                // state, value or decoded mode is missing, NORMAL is assumed.
                val current = viewModel.getDeviceRef()?.get()?.getDeviceState()?.sweepFanModeBehaviorSubject?.value
                    ?.let { FanMode.fromCode(it) } ?: FanMode.NORMAL
                // Its ordinal is the preselected index, because showChoices gives each choice its
                // enum ordinal as id.
                val dialogView = showChoices(result, current.ordinal)
                // The callback gets the current mode so that confirming the mode already in force
                // sends nothing.
                dialogView.setListener(ServiceViewRemovalCallback(weakSelf, dialogView, current))
            }
            ControlMapItem.MopModeMapItem -> {
                val current = viewModel.getDeviceRef()?.get()?.getDeviceState()?.mopModeBehaviorSubject?.value
                    ?.let { FanSpeed.fromCode(it) } ?: FanSpeed.NORMAL
                val dialogView = showChoices(result, current.ordinal)
                dialogView.setListener(ZoneViewRemovalCallback(weakSelf, dialogView, current))
            }
            ControlMapItem.SweepDirectionItem -> {
                // A mutable box shared with the callback: handleSweepDirection writes each sent
                // direction back into it, so later confirms compare against the last sent value
                // instead of the initial one.
                val resultRef = Ref.ObjectRef<SweepDirection>()
                resultRef.element = viewModel.getDeviceRef()?.get()?.getDeviceState()?.sweepDirection ?: SweepDirection.HORIZONTAL
                val dialogView = showChoices(result, resultRef.element.ordinal)
                dialogView.setListener(ResultViewRemovalCallback(weakSelf, dialogView, resultRef))
            }
            ControlMapItem.ClearMapItem -> {
                // Confirming only asks the view model to refresh the map layers (see
                // OverlayRemovalCallback); cancel just removes the overlay.
                val dialogView = showText(R.string.activity_device_setting_warning_confirm_clear_map)
                dialogView.setListener(OverlayRemovalCallback(weakSelf, dialogView))
            }
            ControlMapItem.ChildLockItem -> {
                // A null or missing flag counts as unlocked, so confirming then turns the lock on.
                val locked = viewModel.getFeatureFlagOneSubject()?.value == true
                // Stored on the fragment rather than in the listener; handleConfirmDismiss runs it
                // on confirm and clears it on either answer, and a later child-lock tap overwrites
                // it.
                pendingConfirm = { viewModel.getDeviceRef()?.get()?.setChildLock(!locked) }
                val dialogView = showText(result.titleRes)
                dialogView.setListener(DialogToggleCallback(weakSelf, dialogView))
            }
            ControlMapItem.DoNotDisturbItem, ControlMapItem.SmartPartitionSwitchItem, ControlMapItem.SmartBoosterItem,
            ControlMapItem.ScheduleItem, ControlMapItem.LoadMapItem -> openSetting(result)
            else -> {}
        }
    }

    // Opens the settings screen of the same name for this robot behind the settings list's own gates
    // (DeviceSettingActivity.onCellClick): trial, version, offline robot.
    private fun openSetting(item: ControlMapItem) {
        // A fresh settings presenter is built per tap, and the robot is attached only when the
        // device reference exists.
        val settings = DeviceSettingsPresenter()
        viewModel.getDeviceRef()?.let { settings.attachRobot(it) }
        // != false treats an unknown owner (no robot, or a null answer) as the owner, which
        // selects the owner wording of the firmware warnings.
        val owner = settings.robotRef?.get()?.isOwner() != false
        val firmwareWarning = if (owner) R.string.warning_firmware_update_owner else R.string.warning_firmware_update_user
        // The checks run in order and the first match wins. For example, ScheduleItem with auto
        // clean on shows the permission warning and never reaches the online check.
        // SmartPartitionSwitchItem with an outdated module shows the firmware warning even when
        // the robot is offline.
        val warning = when {
            (item == ControlMapItem.ScheduleItem || item == ControlMapItem.SmartPartitionSwitchItem) && settings.isAutoCleanEnabled() ->
                R.string.activity_random_try_warning_no_operate_permission
            item == ControlMapItem.SmartPartitionSwitchItem && !settings.isModuleUpToDate -> firmwareWarning
            // ScheduleItem is the one item allowed through while the robot is offline; the others
            // open the offline screen instead of showing a warning.
            item != ControlMapItem.ScheduleItem && !settings.isRobotOnline() -> {
                startActivity(Intent(requireContext(), SettingOfflineActivity::class.java))
                return
            }
            item == ControlMapItem.SmartBoosterItem && !settings.isAppUpToDate -> if (owner)
                R.string.activity_device_warning_drawing_sweep_firmware_require_for_owner
            else R.string.activity_device_warning_drawing_sweep_firmware_require_for_user
            item == ControlMapItem.LoadMapItem && !settings.isHardwareUpToDate -> firmwareWarning
            else -> null
        }
        val deviceId = settings.getDevice()?.deviceId
        // A missing device id shows the generic internal error warning, even when every check
        // passed.
        if (warning != null || deviceId == null) {
            AppHelper.showWarning(requireContext(), warning ?: R.string.warning_internal_error)
            return
        }
        val screen = when (item) {
            ControlMapItem.DoNotDisturbItem -> DoNotDisturbActivity::class.java
            ControlMapItem.SmartPartitionSwitchItem -> SweepPartitionActivity::class.java
            ControlMapItem.SmartBoosterItem -> AdaptiveFloorDetectionActivity::class.java
            ControlMapItem.ScheduleItem -> ScheduleSweepActivity::class.java
            else -> LoadMapActivity::class.java
        }
        // Each screen receives the robot through this extra key.
        startActivity(Intent(requireContext(), screen).putExtra("INTENT.INTENT_DEVICE_ID", deviceId))
    }

    private fun showFragment(fragment: Fragment) {
        binding?.controlFuncPanel?.visibility = View.GONE
        // The new fragment replaces whatever occupies fragment_container in the parent manager;
        // addToBackStack lets back pop it and return to this screen.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    // Overlay with one choice per state of the item, in the order of its enum; index = ordinal.
    private fun showChoices(item: ControlMapItem, selectedIndex: Int): ChoiceDialogView {
        val choices = ArrayList<DialogContent.Choice>()
        // Sorting by ordinal and using the ordinal as id lets the handle functions index values()
        // directly; for example, a key with ordinal 2 gets id 2, and picking it makes
        // handleWindMode take FanMode.values()[2]. A null labelMap gives an empty list.
        item.labelMap?.entries?.sortedBy { (it.key as Enum<*>).ordinal }?.forEach { entry ->
            val icon = item.iconMap?.get(entry.key) ?: item.iconRes
            choices.add(DialogContent.Choice((entry.key as Enum<*>).ordinal, entry.value, icon, icon))
        }
        return showOverlay(DialogContent.ChoiceContent(choices, selectedIndex))
    }

    private fun showText(messageRes: Int): ChoiceDialogView =
        showOverlay(DialogContent.TextContent("", getString(messageRes)))

    private fun showOverlay(content: DialogContent): ChoiceDialogView {
        val dialogView = ChoiceDialogView(requireContext())
        dialogView.setContent(content)
        // The overlay is added full-size on top of the screen; the ChoiceListener set by the
        // caller is what removes it again.
        binding?.rootView?.addView(dialogView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return dialogView
    }

    /**
     * Maps each robot status report onto the screen; a null report is ignored, and each step
     * re-reads the weak reference so a collected fragment just skips the step.
     */
    internal class DeviceStatusHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (RobotStatus?) -> Unit {
        override fun invoke(p1: RobotStatus?) {
            val robotStatus = p1 ?: return
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.sweepOperationWidget?.setButtonByDeviceState(robotStatus)
            }
            // The sweeping-region layer is shown only during a region sweep or its pause.
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.mapView?.setShowSweepingRegion(
                    robotStatus == RobotStatus.REGION_SWEEP ||
                        robotStatus == RobotStatus.REGION_SWEEP_PAUSED
                )
            }
            // Exhaustive over RobotStatus; rebooting, failed voice update, start,
            // home-and-charging and error all fall back to the unknown text.
            val resId = when (robotStatus) {
                RobotStatus.OFFLINE -> R.string.device_status_offline
                RobotStatus.IDLE -> R.string.device_status_idle
                RobotStatus.CHARGING -> R.string.device_status_charging
                RobotStatus.BATTERY_FULL -> R.string.device_status_charging_finished
                RobotStatus.CHARGING_FOR_SWEEP -> R.string.device_status_low_battery_charging
                RobotStatus.BACK_TO_CHARGE -> R.string.device_status_low_battery_backing_to_charge
                RobotStatus.BACK_HOME -> R.string.device_status_back_home
                RobotStatus.SWEEPING -> R.string.device_status_cleaning
                RobotStatus.SWEEPING_PAUSED -> R.string.device_status_cleaning_paused
                RobotStatus.RECOVER_LOCALIZATION -> R.string.device_status_relocalizing
                RobotStatus.MANUAL_MOVE -> R.string.device_status_manual_sweep
                RobotStatus.UNKNOWN -> R.string.device_status_unknown
                RobotStatus.SWEEP_SPOT -> R.string.device_status_sweep_spot
                RobotStatus.SWEEP_SPOT_PAUSED -> R.string.device_status_sweep_spot_paused
                RobotStatus.BACK_HOME_PAUSED -> R.string.device_status_back_home_paused
                RobotStatus.REGION_SWEEP -> R.string.device_status_region_cleaning
                RobotStatus.REGION_SWEEP_PAUSED -> R.string.device_status_region_cleaning_paused
                RobotStatus.DRAWING_SWEEP -> R.string.device_status_drawing_cleaning
                RobotStatus.DRAWING_SWEEP_PAUSED -> R.string.device_status_drawing_cleaning_paused
                RobotStatus.SMART_SWEEP -> R.string.device_status_smart_sweep_cleaning
                RobotStatus.SMART_SWEEP_PAUSE -> R.string.device_status_smart_sweep_paused
                RobotStatus.AUTO_EXPLORING -> R.string.device_status_auto_exploring
                RobotStatus.AUTO_EXPLORING_PAUSED -> R.string.device_status_auto_exploring_paused
                RobotStatus.EDGE_SWEEPING -> R.string.device_status_edge_sweeping
                RobotStatus.EDGE_SWEEPING_PAUSED -> R.string.device_status_edge_sweeping_paused
                RobotStatus.ONLINE -> R.string.device_status_online
                RobotStatus.FIRMWARE_UPDATING -> R.string.device_status_firmware_updating
                RobotStatus.SPEECH_UPDATING -> R.string.device_status_changing_voice
                RobotStatus.CONNECTING -> R.string.device_status_connecting
                RobotStatus.REBOOTING, RobotStatus.SPEECH_UPDATE_FAILED, RobotStatus.START,
                RobotStatus.HOME_AND_CHARGING, RobotStatus.ERROR -> R.string.device_status_unknown
            }
            // If the fragment was collected there is no text to show, so the update stops here.
            val statusText = fragmentRef.get()?.resources?.getString(resId) ?: return
            fragmentRef.get()?.binding?.textDeviceStatus?.text = statusText
        }
    }

    /**
     * Fires once, 15 s after a sweep command, unless a reply handler disposed the timer first;
     * then it closes the loading dialog and alerts a network timeout.
     */
    internal class NetworkTimeoutHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (Long?) -> Unit {
        override fun invoke(p1: Long?) {
            onTimeout(p1)
        }

        fun onTimeout(time: Long?) {
            fragmentRef.get()?.let { fragment ->
                fragment.loadingDialog?.dismiss()
            }
            fragmentRef.get()?.let { fragment ->
                AppHelper.showAlert(fragment.requireActivity(), R.string.warning_network_timeout)
            }
        }
    }

    /**
     * Reply to the SWEEP command; the reported ordinal is not read. The timeout is cancelled
     * before the dialog closes, so the timeout alert cannot follow a reply that arrived.
     */
    internal class SweepStopHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (Int?) -> Unit {
        override fun invoke(p1: Int?) {
            onSweepStopped(p1)
        }

        fun onSweepStopped(value: Int?) {
            fragmentRef.get()?.let { fragment ->
                fragment.timerDisposable?.dispose()
            }
            fragmentRef.get()?.let { fragment ->
                fragment.loadingDialog?.dismiss()
            }
        }
    }

    /**
     * Reply to the PAUSE command, handled the same way: cancel the timeout, then close the loading
     * dialog.
     */
    internal class SweepPauseHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (Int?) -> Unit {
        override fun invoke(p1: Int?) {
            onSweepPaused(p1)
        }

        fun onSweepPaused(value: Int?) {
            fragmentRef.get()?.let { fragment ->
                fragment.timerDisposable?.dispose()
            }
            fragmentRef.get()?.let { fragment ->
                fragment.loadingDialog?.dismiss()
            }
        }
    }

    /**
     * Reply to the RESUME command, handled the same way: cancel the timeout, then close the
     * loading dialog.
     */
    internal class SweepResumeHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (Int?) -> Unit {
        override fun invoke(p1: Int?) {
            onSweepResumed(p1)
        }

        fun onSweepResumed(value: Int?) {
            fragmentRef.get()?.let { fragment ->
                fragment.timerDisposable?.dispose()
            }
            fragmentRef.get()?.let { fragment ->
                fragment.loadingDialog?.dismiss()
            }
        }
    }

    internal class BooleanSweepHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (Boolean?) -> Unit {
        override fun invoke(p1: Boolean?) {
            onSweepToggled(p1)
        }

        fun onSweepToggled(toggled: Boolean?) {
            fragmentRef.get()?.let { fragment ->
                fragment.timerDisposable?.dispose()
            }
            fragmentRef.get()?.let { fragment ->
                fragment.loadingDialog?.dismiss()
            }
        }
    }

    /**
     * Forwards each cleaned-area value to the information widget unchanged.
     */
    internal class VacuumAreaInfoHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (Int) -> Unit {
        override fun invoke(p1: Int) {
            onAreaChanged(p1)
        }

        fun onAreaChanged(area: Int) {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.informationWidget?.setVacuumAreaInfo(area)
            }
        }
    }

    /**
     * Forwards each cleaning-time value to the information widget unchanged.
     */
    internal class VacuumTimeInfoHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (Int) -> Unit {
        override fun invoke(p1: Int) {
            onTimeChanged(p1)
        }

        fun onTimeChanged(time: Int) {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.informationWidget?.setVacuumTimeInfo(time)
            }
        }
    }

    /**
     * Forwards each battery value to the information widget unchanged.
     */
    internal class VacuumBatteryInfoHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (Int) -> Unit {
        override fun invoke(p1: Int) {
            onBatteryChanged(p1)
        }

        fun onBatteryChanged(battery: Int) {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.informationWidget?.setVacuumBatteryInfo(battery)
            }
        }
    }

    /**
     * Runs on every 50 ms tick; the tick count is ignored and only the map animation advances.
     */
    internal class MapRefreshHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (Long?) -> Unit {
        override fun invoke(p1: Long?) {
            refreshMap(p1)
        }

        fun refreshMap(time: Long?) {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.mapView?.updateAnimation()
            }
        }
    }

    /**
     * Holds the find-me dialog itself, not the fragment, and closes it when the 5 s timer fires.
     */
    internal class DialogDismissHandler(
        private val dialog: FindMeDialog
    ) : Lambda<Unit>(1), (Long?) -> Unit {
        override fun invoke(p1: Long?) {
            onComplete(p1)
        }

        fun onComplete(time: Long?) {
            dialog.dismiss()
        }
    }

    /**
     * Fan-mode overlay listener: both answers remove the overlay first; a null value on confirm
     * leaves the mode unchanged.
     */
    class ServiceViewRemovalCallback(
        private val fragmentRef: WeakReference<VacuumOperationFragment>,
        private val dialogView: ChoiceDialogView,
        private val fanMode: FanMode
    ) : ChoiceListener {
        override fun onConfirm(value: Int?) {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.rootView?.removeView(dialogView)
            }
            val selectionValue = value ?: return
            handleWindMode(fanMode, fragmentRef, selectionValue)
        }

        override fun onCancel() {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.rootView?.removeView(dialogView)
            }
        }
    }

    /**
     * Mop-mode overlay listener: removes the overlay on both answers and passes a confirmed index
     * to handleMopMode.
     */
    class ZoneViewRemovalCallback(
        private val fragmentRef: WeakReference<VacuumOperationFragment>,
        private val dialogView: ChoiceDialogView,
        private val fanSpeed: FanSpeed
    ) : ChoiceListener {
        override fun onConfirm(value: Int?) {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.rootView?.removeView(dialogView)
            }
            val selectionValue = value ?: return
            handleMopMode(fanSpeed, fragmentRef, selectionValue)
        }

        override fun onCancel() {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.rootView?.removeView(dialogView)
            }
        }
    }

    /**
     * Sweep-direction overlay listener: removes the overlay on both answers and passes a confirmed
     * index, with the shared box, to handleSweepDirection.
     */
    class ResultViewRemovalCallback(
        private val fragmentRef: WeakReference<VacuumOperationFragment>,
        private val dialogView: ChoiceDialogView,
        private val resultRef: Ref.ObjectRef<SweepDirection>
    ) : ChoiceListener {
        override fun onConfirm(value: Int?) {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.rootView?.removeView(dialogView)
            }
            val selectionValue = value ?: return
            handleSweepDirection(resultRef, fragmentRef, selectionValue)
        }

        override fun onCancel() {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.rootView?.removeView(dialogView)
            }
        }
    }

    /**
     * Child-lock overlay listener: both answers go through handleConfirmDismiss, which runs
     * pendingConfirm only for confirm.
     */
    class DialogToggleCallback(
        private val fragmentRef: WeakReference<VacuumOperationFragment>,
        private val dialogView: ChoiceDialogView
    ) : ChoiceListener {
        override fun onConfirm(value: Int?) {
            handleConfirmDismiss(fragmentRef, dialogView, true)
        }

        override fun onCancel() {
            handleConfirmDismiss(fragmentRef, dialogView, false)
        }
    }

    /**
     * Clear-map overlay listener: confirm refreshes the map layers before removing the overlay,
     * and cancel only removes it.
     */
    class OverlayRemovalCallback(
        private val fragmentRef: WeakReference<VacuumOperationFragment>,
        private val dialogView: ChoiceDialogView
    ) : ChoiceListener {
        override fun onConfirm(value: Int?) {
            fragmentRef.get()?.let { fragment ->
                fragment.viewModel?.refreshMapLayers()
            }
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.rootView?.removeView(dialogView)
            }
        }

        override fun onCancel() {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.rootView?.removeView(dialogView)
            }
        }
    }

    companion object {
        internal fun handleWindMode(current: FanMode, fragmentRef: WeakReference<VacuumOperationFragment>, value: Int) {
            // An index outside FanMode's range is ignored; a chosen mode equal to the current one
            // sends nothing, so re-confirming NORMAL while NORMAL is active is a no-op.
            val mode = FanMode.values().getOrNull(value) ?: return
            if (mode != current) fragmentRef.get()?.viewModel?.setCleaningMode(mode)
        }

        internal fun handleMopMode(current: FanSpeed, fragmentRef: WeakReference<VacuumOperationFragment>, value: Int) {
            // Same rule as handleWindMode, for FanSpeed values sent through setDeviceMode.
            val mode = FanSpeed.values().getOrNull(value) ?: return
            if (mode != current) fragmentRef.get()?.viewModel?.setDeviceMode(mode)
        }

        internal fun handleSweepDirection(resultRef: Ref.ObjectRef<SweepDirection>, fragmentRef: WeakReference<VacuumOperationFragment>, value: Int) {
            val direction = SweepDirection.values().getOrNull(value) ?: return
            // The box is updated before sending, so a second confirm of the same direction from
            // the same overlay sends nothing.
            if (direction != resultRef.element) {
                resultRef.element = direction
                fragmentRef.get()?.viewModel?.setDeviceDirection(direction)
            }
        }

        internal fun handleConfirmDismiss(fragmentRef: WeakReference<VacuumOperationFragment>, dialogView: ChoiceDialogView, confirmed: Boolean) {
            // If the fragment was collected, nothing happens and the overlay is not removed.
            val fragment = fragmentRef.get() ?: return
            fragment.binding?.rootView?.removeView(dialogView)
            if (confirmed) fragment.pendingConfirm?.invoke()
            // Cleared after either answer, so a later confirm cannot run a stale child-lock
            // action.
            fragment.pendingConfirm = null
        }
    }
}
