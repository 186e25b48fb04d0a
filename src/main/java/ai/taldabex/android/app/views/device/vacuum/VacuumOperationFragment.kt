package ai.taldabex.android.app.views.device.vacuum

import ai.taldabex.android.vacuum.R
import androidx.fragment.app.Fragment
import app.choice.ChoiceDialogView
import app.choice.ChoiceListener
import app.device.config.FindMeDialog
import app.ui.AppHelper
import app.mqtt.model.FanSpeed
import app.mqtt.model.RobotStatus
import app.mqtt.model.SweepDirection
import app.mqtt.model.SweepFanMode
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * The nested handlers reach this fragment only through a WeakReference. A pending callback
 * therefore does not keep the fragment alive.
 */
class VacuumOperationFragment : Fragment() {

    /**
     * Listens for robot status updates. Each step re-reads the weak reference, so a status that
     * arrives after the fragment is collected changes nothing. A step also does nothing while the
     * binding is null.
     */
    internal class DeviceStatusHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (RobotStatus?) -> Unit {
        override fun invoke(p1: RobotStatus?) {
            // A null status is dropped before any view is touched, so the screen keeps the last
            // known state.
            val robotStatus = p1 ?: return
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.sweepOperationWidget?.setButtonByDeviceState(robotStatus)
            }
            // The sweeping-region overlay is shown only for REGION_SWEEP and REGION_SWEEP_PAUSED.
            // Every other status hides it.
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.mapView?.setShowSweepingRegion(
                    robotStatus == RobotStatus.REGION_SWEEP ||
                        robotStatus == RobotStatus.REGION_SWEEP_PAUSED
                )
            }
            // This is a when expression over the enum, so it must cover every RobotStatus. A new
            // status will not compile until it gets a string here.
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
            }
            // If the fragment is gone, the handler stops here, because there is no resources
            // object to resolve the text.
            val statusText = fragmentRef.get()?.resources?.getString(resId) ?: return
            fragmentRef.get()?.binding?.textDeviceStatus?.text = statusText
        }
    }

    /**
     * Handles a network timeout. The loading dialog is dismissed first, then the timeout warning
     * is shown.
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
            // requireActivity throws if the fragment is no longer attached. This step assumes it
            // still is when the timeout fires.
            fragmentRef.get()?.let { fragment ->
                AppHelper.showMessage(fragment.requireActivity(), R.string.warning_network_timeout)
            }
        }
    }

    /**
     * The stop, pause, resume and toggle handlers all share one pattern. Each disposes the pending
     * timer and then dismisses the loading dialog.
     */
    internal class SweepStopHandler(
        private val fragmentRef: WeakReference<VacuumOperationFragment>
    ) : Lambda<Unit>(1), (Int?) -> Unit {
        override fun invoke(p1: Int?) {
            onSweepStopped(p1)
        }

        /**
         * The timer is disposed before the dialog closes. Both are null-safe, so a reply that
         * comes with neither one active does nothing.
         */
        fun onSweepStopped(value: Int?) {
            fragmentRef.get()?.let { fragment ->
                fragment.timerDisposable?.dispose()
            }
            fragmentRef.get()?.let { fragment ->
                fragment.loadingDialog?.dismiss()
            }
        }
    }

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
     * The area, time and battery handlers pass their Int on to the information widget unchanged.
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
     * Each tick advances the map animation. Ticks after the fragment is collected do nothing.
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
     * Holds the dialog directly rather than through the fragment. It can dismiss the dialog even
     * if the fragment is gone.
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
     * Closes the fan-mode choice overlay. The view is removed before the null check, so a confirm
     * with no value still closes the dialog but skips handleWindMode.
     */
    class ServiceViewRemovalCallback(
        private val fragmentRef: WeakReference<VacuumOperationFragment>,
        private val dialogView: ChoiceDialogView,
        private val fanMode: SweepFanMode
    ) : ChoiceListener {
        override fun onConfirm(value: Int?) {
            fragmentRef.get()?.let { fragment ->
                fragment.binding?.rootView?.removeView(dialogView)
            }
            // A null selection means nothing was picked, so the fan mode is left as it is.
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
     * Same pattern as the fan-mode callback, applied to the mop choice through handleMopMode.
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
     * Same pattern for the sweep direction. The chosen direction is handed on through the shared
     * ObjectRef.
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
     * Confirm and cancel both go through handleConfirmDismiss. The only difference is the flag:
     * true for confirm, false for cancel.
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
     * Cancel only removes the overlay and leaves the map layers unchanged.
     */
    class OverlayRemovalCallback(
        private val fragmentRef: WeakReference<VacuumOperationFragment>,
        private val dialogView: ChoiceDialogView
    ) : ChoiceListener {
        /**
         * Map layers are refreshed before the overlay is removed from the root view.
         */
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
}
