/*
 * Hosts the map editing screen where the user edits sweep regions, forbidden regions, virtual
 * walls, a spot target, drawn sweep tracks or smart partitions, depending on the feature type
 * given through setFeatureType. onViewCreated feeds the shared view model's map and device state
 * into the map view, wraps them in a MapViewPresenter, and puts the screen into the starting mode
 * for that feature. The confirm widget then drives the screen through bind for tool buttons and
 * through show and dismiss. show and dismiss branch on featureType and the editMode flag, and
 * smart partition saves also branch on pendingAction. Saves go to the view model as Rx streams
 * observed on the main thread, each behind a LoadingDialog, and their callbacks reach the fragment
 * through WeakReference and live in disposables until onDestroyView. While resumed, a 33 ms ticker
 * keeps redrawing the map.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.choice.ButtonKey
import app.choice.ChoiceListener
import app.choice.ChoiceDialogView
import app.choice.DialogContent
import app.choice.DialogView
import com.dorrinia.android.robohome.views.controls.map_view.EditListener
import com.dorrinia.android.robohome.views.controls.map_view.EditMode
import com.dorrinia.android.robohome.views.controls.map_view.MapEditMode
import com.dorrinia.android.robohome.views.controls.map_view.MapToolMode
import com.dorrinia.android.robohome.views.controls.map_view.MapViewCallbacks
import app.ui.binding.DeviceMapEditBinding
import app.map.DevicePresenter
import app.map.VacuumImageControlMode
import app.mqtt.model.FanSpeed
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RegionType
import app.mqtt.model.SweepFanMode
import app.ui.AppHelper
import alexa.GuideSettings
import alexa.errorHandler
import alexa.hasOnlyAllowedCharacters
import app.ui.widget.LoadingDialog
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Implements DialogView so the confirm widget can call bind, show and dismiss on it, and
 * EditListener for the edit callbacks further down.
 */
class RegionEditFragment : Fragment(), DialogView, EditListener {

	/**
	 * Null before onCreateView and after onDestroyView, so every use goes through a safe call or
	 * an early return and does nothing once the view is gone.
	 */
	internal var binding: DeviceMapEditBinding? = null

	/**
	 * The redraw ticker started in onResume. It is disposed in onPause and again before a new one
	 * starts, so at most one ticker runs at a time.
	 */
	private var pendingDisposable: Disposable? = null

	/**
	 * Chooses the starting mode in onViewCreated and the branch taken in bind, show and dismiss.
	 * If it is still null, onViewCreated skips mode setup and show does nothing.
	 */
	private var featureType: ButtonKey? = null
	/**
	 * False means the screen is displaying or selecting, and true means the user is editing. When
	 * true, show saves or ends the edit; when false, it carries out the display action. dismiss
	 * only leaves editing when true, and pops the screen when false.
	 */
	internal var editMode: Boolean = false
	/**
	 * Holds every subscription made here. onDestroyView clears it, which disposes pending saves
	 * and loads so their callbacks cannot touch a view that has been destroyed.
	 */
	private val disposables = CompositeDisposable()

	/**
	 * Shared view model scoped to the hosting activity.
	 */
	private val viewModel: DevicePresenter by activityViewModels()

	/**
	 * The view model only gets a WeakReference to this presenter in onViewCreated, so this field
	 * is the strong reference that keeps the presenter reachable.
	 */
	private var regionController: MapViewPresenter? = null
	/**
	 * Each load or save dismisses the previous dialog before building a new one, so only one is
	 * tracked at a time. Both the success and error callbacks dismiss it.
	 */
	internal var loadingDialog: LoadingDialog? = null

	/**
	 * While editing a smart partition, SMART_DOOR makes show save doors and SMART_PROPERTIES makes
	 * it save area properties. Any other value, including null, makes show do nothing in edit
	 * mode. exitSmartPartitionMode resets it to null.
	 */
	internal var pendingAction: SmartTarget? = null

	/**
	 * Returns the region sweep screen to display mode. clearRegions and endRegionEdit discard any
	 * regions drawn but not saved. It runs after a successful sweep region save, when region
	 * editing is dismissed, and on entering region sweep mode.
	 */
	private fun resetEditState() {

		// Reset the editing status
		editMode = false
		binding?.mapview?.clearRegions()
		binding?.mapview?.endRegionEdit()
		binding?.mapview?.hideSmartArea()

		// Reset the buttons and states
		binding?.mapview?.setMapGestureMode(MapEditMode.REGION_SWEEP)
		binding?.mapview?.setRegionEditMode(MapToolMode.SHOW)
		binding?.confirmWidget?.setButtonTextSweep(true)
	}

	/**
	 * Shows a full-size choice overlay over the map, with the selected area's fan mode
	 * preselected. The overlay takes an area with no mode as NORMAL.
	 */
	private fun showFanModeMenu() {
		// Get the current fan mode of the smart partition
		var fanMode = binding?.mapview?.selectedAreaFanMode ?: SweepFanMode.NORMAL
		// INHERIT is not among the four choices, so it becomes the device's current sweep fan
		// mode. For example, an INHERIT area on a device set to HIGH preselects HIGH. The mode
		// falls back to NORMAL when no device state is available.
		if (fanMode == SweepFanMode.INHERIT) fanMode = viewModel.getDeviceRef()?.get()?.deviceState?.sweepFanMode ?: SweepFanMode.NORMAL

		// Configure the menu items
		val content = DialogContent.ChoiceContent(arrayListOf(
				DialogContent.Choice(SweepFanMode.SILENCE.code, R.string.activity_device_button_mode_silence, R.mipmap.wind_speed_silence_normal_selected, R.mipmap.wind_speed_silence_normal),
				DialogContent.Choice(SweepFanMode.NORMAL.code, R.string.activity_device_button_mode_normal, R.mipmap.wind_speed_standard_normal_selected, R.mipmap.wind_speed_standard_normal),
				DialogContent.Choice(SweepFanMode.HIGH.code, R.string.activity_device_button_mode_high, R.mipmap.wind_speed_strong_normal_selected, R.mipmap.wind_speed_strong_normal),
				DialogContent.Choice(SweepFanMode.FULL.code, R.string.activity_device_button_mode_full, R.mipmap.wind_speed_full_selected, R.mipmap.wind_speed_full_normal),
		), fanMode.code)

		// Create the dialog view
		val dialogView = ChoiceDialogView(requireContext())
		dialogView.setContent(content)
		dialogView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		// The overlay is a child view of the binding root, not a window, so each listener branch
		// removes it from its parent itself.
		binding?.root?.addView(dialogView)

		// Setup listener
		val weakSelf: WeakReference<RegionEditFragment> = WeakReference<RegionEditFragment>(this)
		val listener = object : ChoiceListener {
			override fun onConfirm(selectedValue: Int?) {
				// The pick is compared with the preselected fanMode, so confirming the same mode
				// changes nothing. A null selection only closes the overlay.
				if (selectedValue != null) applyFanModeSelection(fanMode, weakSelf, selectedValue)
				(dialogView.parent as? ViewGroup)?.removeView(dialogView)
			}

			override fun onCancel() {
				(dialogView.parent as? ViewGroup)?.removeView(dialogView)
			}
		}
		// The dialog holds its listener weakly; the tag keeps it alive as long as the view.
		dialogView.tag = listener
		dialogView.setListener(listener)
	}

	/**
	 * Works the same way as showFanModeMenu but for the mop mode. The five FanSpeed choices
	 * exclude INHERIT, which becomes the device's mop mode, or NORMAL when no device state is
	 * available.
	 */
	private fun showMopModeMenu() {
		var mopMode = binding?.mapview?.selectedAreaMopMode ?: FanSpeed.NORMAL
		if (mopMode == FanSpeed.INHERIT) mopMode = viewModel.getDeviceRef()?.get()?.deviceState?.mopMode ?: FanSpeed.NORMAL

		// Layout options
		val content = DialogContent.ChoiceContent(arrayListOf(
				DialogContent.Choice(FanSpeed.NONE.code, R.string.activity_device_button_mop_mode_none, R.mipmap.activity_device_mop_mode_none_selected_icon, R.mipmap.activity_device_mop_mode_none_icon),
				DialogContent.Choice(FanSpeed.SLOW.code, R.string.activity_device_button_mop_mode_slow, R.mipmap.activity_device_mop_mode_slow_selected_icon, R.mipmap.activity_device_mop_mode_slow_icon),
				DialogContent.Choice(FanSpeed.NORMAL.code, R.string.activity_device_button_mop_mode_normal, R.mipmap.activity_device_mop_mode_normal_selected_icon, R.mipmap.activity_device_mop_mode_normal_icon),
				DialogContent.Choice(FanSpeed.FAST.code, R.string.activity_device_button_mop_mode_fast, R.mipmap.activity_device_mop_mode_fast_selected_icon, R.mipmap.activity_device_mop_mode_fast_icon),
				DialogContent.Choice(FanSpeed.MAX.code, R.string.activity_device_button_mop_mode_max, R.mipmap.activity_device_mop_mode_max_selected_icon, R.mipmap.activity_device_mop_mode_max_icon),
		), mopMode.code)

		// Configure dialog and show
		val dialogView = ChoiceDialogView(requireContext())
		dialogView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		dialogView.setContent(content)
		binding?.root?.addView(dialogView)

		// Setup listener
		val weakSelf: WeakReference<RegionEditFragment> = WeakReference<RegionEditFragment>(this)
		val listener = object : ChoiceListener {
			override fun onConfirm(selectedValue: Int?) {
				// Confirming the preselected mopMode, or making no selection, leaves the area
				// unchanged.
				if (selectedValue != null) applyMopModeSelection(mopMode, weakSelf, selectedValue)
				(dialogView.parent as? ViewGroup)?.removeView(dialogView)
			}

			override fun onCancel() {
				(dialogView.parent as? ViewGroup)?.removeView(dialogView)
			}
		}
		// The dialog holds its listener weakly; the tag keeps it alive as long as the view.
		dialogView.tag = listener
		dialogView.setListener(listener)
	}

	/**
	 * Does nothing when no area is selected, because selectedAreaName is null. Validation happens
	 * in confirmRegionName. Builder buttons close an AlertDialog, so a rejected name shows a
	 * toast, the dialog still closes, and the old name stays.
	 */
	private fun showRenameRegionDialog() {
		// Restore selected name
		val name = binding?.mapview?.selectedAreaName ?: return

		// Setup dialog
		val weakSelf = WeakReference<RegionEditFragment>(this)
		val promptLayout = layoutInflater.inflate(R.layout.dialog_change_name, null)
		val editText = promptLayout.findViewById<EditText>(R.id.input_name)
		editText.setText(name)
		// Places the cursor after the existing name so the user can type on from the end.
		editText.setSelection(name.length)
		val alertDialog = AlertDialog.Builder(requireContext())
			.setTitle(R.string.activity_device_warning_title_change_region_name)
			.setView(promptLayout)
			.setPositiveButton(android.R.string.ok) { di, i1 -> confirmRegionName(weakSelf, editText, di, i1) }
			.setNegativeButton(android.R.string.cancel) { di, i1 -> onRenameCancelled(di, i1) }
			.create()
		// The show listener calls AppHelper.showKeyboardDelayed for the name field, and the
		// dismiss listener hides the keyboard.
		alertDialog.setOnShowListener { di -> hideKeyboardOnShow(weakSelf, editText, di) }
		alertDialog.setOnDismissListener { di -> hideKeyboardOnDismiss(weakSelf, editText, di) }
		alertDialog.show()
	}

	/**
	 * Sends the edited tracks and pops the screen on success. On error only the loading dialog
	 * goes away and the edit stays on screen. Null tracks return before any dialog appears.
	 */
	private fun saveDrawingTracks() {
		val tracks = binding?.mapview?.editedDrawingTracks ?: return

		// Setup save request
		val weakSelf = WeakReference<RegionEditFragment>(this)
		loadingDialog?.dismiss()
		loadingDialog = LoadingDialog.Builder(requireContext()).build()
		val observable = viewModel.sendSweepTracks(tracks)
			.observeOn(AndroidSchedulers.mainThread())
		val disposable = observable.subscribeBy(
				{ _: Throwable -> weakSelf.get()?.loadingDialog?.dismiss() },
				{
					weakSelf.get()?.let { self ->
						self.loadingDialog?.dismiss()
						self.finishCurrentStep()
					}
				})
		weakSelf.get()?.disposables?.add(disposable)
	}

	/**
	 * Sends nothing over the network and waits for no reply: the pending sweep regions go to the
	 * view model and the screen closes at once. Null pending regions leave the screen open.
	 */
	private fun saveSweepPendingRegions() {
		val pending = binding?.mapview?.sweepPendingRegions ?: return
		viewModel.setRegions(pending)
		finishCurrentStep()
	}

	/**
	 * A zero selection count or an empty area list stops cleaning rather than starting one, and
	 * either case closes the screen. A null area list returns and leaves the screen open.
	 */
	private fun saveSmartSweep() {
		if (binding?.mapview?.smartSweepSelectedCount == 0) {

			// Nothing selected
			viewModel.stopCleaning()
			finishCurrentStep()
			return
		}

		// What to sweep
		val areas = binding?.mapview?.smartSweep ?: return
		if (areas.isEmpty()) {

			// Nothing selected
			viewModel.stopCleaning()
			finishCurrentStep()
			return
		}

		// Sweep the areas that were just chosen
		viewModel.getDeviceRef()?.get()?.startSmartSweep(areas)
		finishCurrentStep()
	}

	/**
	 * A spot clean needs a target point. Without one, a toast asks for it and the screen stays
	 * open.
	 */
	private fun startSpotClean() {
		val point = binding?.mapview?.spotTargetLocation
		if (point == null) {
			AppHelper.showToast(requireContext(), R.string.activity_device_warning_choose_point_to_start_spot_clean)
			return
		}
		viewModel.setLocation(point)
		finishCurrentStep()
	}

	private fun forbidRegions() {
		// Bound to ForbiddenRegionAddItem. Each call adds one forbidden region to the map.
		binding?.mapview?.addRegion(RegionType.FORBIDDEN)
	}

	private fun cancelEdits() {
		// Bound to SmartPartitionAddItem in bind.
		binding?.mapview?.resetSmartDoors()
	}

	private fun clearEdits() {
		// Bound to VirtualWallAddItem in bind.
		binding?.mapview?.resetVirtualWalls()
	}

	/**
	 * Ends this screen by popping the parent fragment manager's back stack. Sweep region saves and
	 * smart door or property saves stay on the screen instead.
	 */
	internal fun finishCurrentStep() {
		parentFragmentManager.popBackStack()
	}

	/**
	 * The starting mode for restricted areas. Mop-forbidden regions are enabled only when the
	 * device has a water box, and the explanation dialog appears only in that case and only while
	 * the guide setting asks for it.
	 */
	private fun showForbiddenRegionMode() {
		binding?.confirmWidget?.setButtonTypes(arrayListOf(
			ControlItem.ForbiddenRegionAddItem,
			ControlItem.RegionDeleteItem,
		))

		// Reset the editing status
		editMode = false
		binding?.mapview?.hideSmartArea()

		// Forbidden Region
		binding?.mapview?.setMapGestureMode(MapEditMode.REGION_FORBIDDEN)
		binding?.mapview?.setRegionEditMode(MapToolMode.FORBIDDEN)
		binding?.mapview?.setMopForbiddenFeatureSupport(viewModel.hasWaterBox())
		binding?.confirmWidget?.setButtonTextSweep(false)
		// Only the Ignore button records the warning as shown; OK records nothing.
		if (viewModel.hasWaterBox() && GuideSettings.instance.shouldShowMopForbiddenWarning()) {
			AlertDialog.Builder(requireContext())
				.setTitle(android.R.string.dialog_alert_title)
				.setMessage(R.string.activity_device_text_mop_forbidden_definition)
				.setIcon(R.mipmap.activity_device_region_mop_forbidden)
				.setPositiveButton(android.R.string.ok) { di, i1 -> onForbiddenDialogOk(di, i1) }
				.setNegativeButton(R.string.activity_device_center_button_ignore) { di, i1 -> onForbiddenDialogIgnored(di, i1) }
				.show()
		}
	}

	/**
	 * Sets the add and delete buttons before resetEditState. That call also sets the sweep button
	 * text again and puts the map in REGION_SWEEP and SHOW modes.
	 */
	private fun enterRegionSweepMode() {

		// Region Sweep
		binding?.confirmWidget?.setButtonTextSweep(true)
		binding?.confirmWidget?.setButtonTypes(arrayListOf(
			ControlItem.RegionAddItem,
			ControlItem.RegionDeleteItem,
		))
		resetEditState()
	}

	/**
	 * Queries the smart doors behind a loading dialog. SmartPartitionMapSubscriber receives the
	 * result through the weak reference.
	 */
	private fun loadSmartDoors() {
		val weakSelf = WeakReference<RegionEditFragment>(this)
		loadingDialog?.dismiss()
		loadingDialog = LoadingDialog.Builder(requireContext()).build()
		val singleObservable = viewModel.querySmartDoors()
			.observeOn(AndroidSchedulers.mainThread())
		// Edit mode is entered only after the doors load (SmartPartitionMapSubscriber). On error
		// only the loading dialog goes away.
		val disposable = singleObservable.subscribeBy(
				onError = { _: Throwable -> weakSelf.get()?.loadingDialog?.dismiss() },
				onSuccess = SmartPartitionMapSubscriber(weakSelf))
		weakSelf.get()?.disposables?.add(disposable)
	}

	/**
	 * Returns the smart partition feature to display and selection. It is also the starting mode
	 * for that feature. Clearing pendingAction and editMode means the next show starts a smart
	 * sweep of the selected areas instead of saving an edit.
	 */
	private fun exitSmartPartitionMode() {
		binding?.confirmWidget?.setButtonTypes(arrayListOf(
			ControlItem.SmartPartitionEditItem,
			ControlItem.SmartPartitionEditPropertyItem,
			ControlItem.SmartPartitionRefreshItem,
		))

		// Leave editing mode
		editMode = false
		binding?.confirmWidget?.setButtonTextSweep(true)

		// Reset the UI to just be displaying
		binding?.mapview?.showSmartAreaLayers()
		binding?.mapview?.setLayersVisible(true)
		binding?.mapview?.setMapGestureMode(MapEditMode.SMART_SWEEP)

		// Smart Partition
		binding?.mapview?.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
		binding?.mapview?.setSmartAreaPropertiesShown(false)
		binding?.mapview?.clearSmartArea()
		binding?.mapview?.resetSmartArea()
		pendingAction = null
	}

	/**
	 * Queries the smart area properties. SmartAreaFetchErrorHandler and
	 * SmartAreaPropertiesSubscriber handle the two outcomes.
	 */
	private fun loadSmartPartitions() {
		val weakSelf = WeakReference<RegionEditFragment>(this)
		loadingDialog?.dismiss()
		loadingDialog = LoadingDialog.Builder(requireContext()).build()
		val observable = viewModel.querySmartArea()
			.observeOn(AndroidSchedulers.mainThread())
		// Edit mode is entered only after the partitions load (SmartAreaPropertiesSubscriber). On
		// error the screen stays in display mode.
		val disposable = observable.subscribeBy(SmartAreaFetchErrorHandler(weakSelf), SmartAreaPropertiesSubscriber(weakSelf))
		weakSelf.get()?.disposables?.add(disposable)
	}

	/**
	 * The starting mode for DrawSweepItem shows only the draw button. Drawing begins in
	 * enterDrawingMode.
	 */
	private fun enterSweepMode() {

		// Sweep Enter
		binding?.confirmWidget?.setButtonTextSweep(true)
		binding?.confirmWidget?.setButtonTypes(arrayListOf(
			ControlItem.DrawSweepAddItem,
		))

		// Reset the state
		editMode = false
		binding?.mapview?.hideSmartArea()
		binding?.confirmWidget?.setButtonTextSweep(true)
	}

	private fun enterSpotMode() {

		// Spot Enter
		binding?.confirmWidget?.setButtonTextSweep(true)
		binding?.confirmWidget?.setButtonTypes(arrayListOf(
			ControlItem.SpotCleanAddItem,
		))

		// Reset the editing status
		editMode = false
		binding?.mapview?.hideSmartArea()

		// Set spot clean active
		binding?.mapview?.setMapGestureMode(MapEditMode.SPOT)
	}

	/**
	 * The starting mode for virtual walls. The map's wall tool starts in EditMode.REMOVE, and the
	 * only button resets the walls.
	 */
	private fun enterVirtualWallMode() {

		// Virtual Wall
		binding?.confirmWidget?.setButtonTypes(arrayListOf(
			ControlItem.VirtualWallAddItem,
		))

		// Reset the editing status
		editMode = false
		binding?.mapview?.hideSmartArea()
		binding?.mapview?.setVirtualWallEditMode(EditMode.REMOVE)
	}

	private fun clearSelection() {
		// Bound to RegionDeleteItem when the feature is RestrictedAreaItem.
		binding?.mapview?.beginRegionEdit()
	}

	/**
	 * Resets the dyeing map through the view model. Success and error both only dismiss the
	 * loading dialog and leave the mode unchanged.
	 */
	private fun loadDyeingMap() {
		loadingDialog?.dismiss()
		loadingDialog = LoadingDialog.Builder(requireContext()).build()
		val weakSelf = WeakReference<RegionEditFragment>(this)
		val observable = viewModel.resetDyeingMap()
			.observeOn(AndroidSchedulers.mainThread())
		val disposable = observable.subscribeBy(
				{ _: Throwable -> weakSelf.get()?.loadingDialog?.dismiss() },
				{ weakSelf.get()?.loadingDialog?.dismiss() })
		weakSelf.get()?.disposables?.add(disposable)
	}

	/**
	 * Runs on the first show while drawing. It stops and disables the drawing and clears editMode,
	 * so the second show calls saveDrawingTracks. Drawing and saving a track therefore takes two
	 * confirms.
	 */
	private fun enterDrawingTrackMode() {

		// Leave the edit state
		editMode = false
		binding?.confirmWidget?.setButtonTextSweep(true)
		binding?.mapview?.stopDrawingTrack()
		binding?.mapview?.setDrawingTrackEnabled(false)
	}

	/**
	 * Gathers FORBIDDEN and MOP_FORBIDDEN regions into three lists: selected, pending and all. The
	 * selected and pending lists must pass both view model checks before anything is sent, and all
	 * three lists are passed to saveRegions.
	 */
	private fun saveForbiddenRegions() {
		val binding = binding ?: return

		// Create weak reference to self for callbacks
		val weakSelf = WeakReference<RegionEditFragment>(this)

		// Get the set of forbidden regions
		val forbiddenType = RegionType.FORBIDDEN
		val mopForbiddenType = RegionType.MOP_FORBIDDEN
		val regions: MutableList<RegionMqttModel> = ArrayList<RegionMqttModel>()
		regions.addAll(binding.mapview.getSelectedRegionsOfType(forbiddenType))
		regions.addAll(binding.mapview.getSelectedRegionsOfType(mopForbiddenType))

		// Get any forbidden regions that are in a pending state
		val pending: MutableList<RegionMqttModel> = ArrayList<RegionMqttModel>()
		pending.addAll(binding.mapview.getPendingRegionsOfType(forbiddenType))
		pending.addAll(binding.mapview.getPendingRegionsOfType(mopForbiddenType))

		// Get all regions
		val allRegions: MutableList<RegionMqttModel> = ArrayList<RegionMqttModel>()
		allRegions.addAll(binding.mapview.getRegionsOfType(forbiddenType))
		allRegions.addAll(binding.mapview.getRegionsOfType(mopForbiddenType))

		// Ensure the regions are actually valid
		if (!viewModel.isHomeClearOfRegions(regions)
				|| !viewModel.isHomeClearOfRegions(pending)) {
			AppHelper.showToast(requireContext(), R.string.activity_device_warning_forbid_area_save_limit)
			return
		}
		if (!viewModel.isRobotOutsideRegions(regions)
				|| !viewModel.isRobotOutsideRegions(pending)) {
			AppHelper.showToast(requireContext(), R.string.activity_device_warning_forbid_area_not_overlap_device)
			return
		}

		// Setup a progress indicator
		loadingDialog?.dismiss()
		loadingDialog = LoadingDialog.Builder(requireContext()).build()

		// Send and await callback
		val observable = viewModel.saveRegions(regions, pending, allRegions)
				.observeOn(AndroidSchedulers.mainThread())
		// The emitted Boolean is not inspected, so every emission dismisses the dialog and pops
		// the screen.
		val disposable = observable.subscribeBy(
				onError = { _: Throwable -> weakSelf.get()?.loadingDialog?.dismiss() },
				onNext = { _: Boolean ->
					weakSelf.get()?.let { self ->
						self.loadingDialog?.dismiss()
						self.finishCurrentStep()
					}
				})
		weakSelf.get()?.disposables?.add(disposable)
	}

	/**
	 * Saves sweep regions without the validity checks used for forbidden regions. Any null list
	 * returns before a dialog appears. On success the screen stays open and resetEditState returns
	 * it to display mode.
	 */
	private fun saveSweepRegions() {
		// Create a weak reference to use in callbacks
		val weakSelf = WeakReference<RegionEditFragment>(this)

		// Get the set of sweep regions
		val regions = binding?.mapview?.getSelectedRegionsOfType(RegionType.SWEEP) ?: return
		val pending = binding?.mapview?.getPendingRegionsOfType(RegionType.SWEEP) ?: return
		val all = binding?.mapview?.getRegionsOfType(RegionType.SWEEP) ?: return

		// Setup a progress dialog
		loadingDialog?.dismiss()
		loadingDialog = LoadingDialog.Builder(requireContext()).build()

		// Send and await callback
		val observable = viewModel.saveRegions(regions, pending, all)
				.observeOn(AndroidSchedulers.mainThread())
		val disposable = observable.subscribeBy(
				onError = { _: Throwable -> weakSelf.get()?.loadingDialog?.dismiss() },
				onNext = { _: Boolean ->
					weakSelf.get()?.let { self ->
						self.loadingDialog?.dismiss()
						self.resetEditState()
					}
				})
		weakSelf.get()?.disposables?.add(disposable)
	}

	/**
	 * On success the screen goes back to smart partition display through exitSmartPartitionMode,
	 * instead of closing.
	 */
	private fun saveSmartDoors() {
		val doors = binding?.mapview?.currentSmartDoors ?: return

		// Weak reference to self for callback
		val weakSelf: WeakReference<RegionEditFragment> = WeakReference<RegionEditFragment>(this)

		// Setup a loading indicator
		loadingDialog?.dismiss()
		loadingDialog = LoadingDialog.Builder(requireContext()).build()

		val observable = viewModel.saveSmartDoors(doors)
				.observeOn(AndroidSchedulers.mainThread())
		val disposable = observable.subscribeBy(
				{ _: Throwable -> weakSelf.get()?.loadingDialog?.dismiss() },
				{
					weakSelf.get()?.let { self ->
						self.loadingDialog?.dismiss()
						self.exitSmartPartitionMode()
					}
				})
		weakSelf.get()?.disposables?.add(disposable)
	}

	/**
	 * Like saveSmartDoors, a successful save returns to smart partition display. A failed save
	 * keeps the edits on the map.
	 */
	private fun saveSmartProperties() {
		val smartAreas = binding?.mapview?.editedSmartAreaProperties ?: return

		// Weak reference to self for callback
		val weakSelf: WeakReference<RegionEditFragment> = WeakReference<RegionEditFragment>(this)

		// Setup a loading indicator
		loadingDialog?.dismiss()
		loadingDialog = LoadingDialog.Builder(requireContext()).build()

		// Wait for the response
		val observable = viewModel.saveSmartAreas(smartAreas)
				.observeOn(AndroidSchedulers.mainThread())
		val disposable = observable.subscribeBy(
				{ _: Throwable -> weakSelf.get()?.loadingDialog?.dismiss() },
				{ _ ->
					weakSelf.get()?.let { self ->
						self.loadingDialog?.dismiss()
						self.exitSmartPartitionMode()
					}
				})
		weakSelf.get()?.disposables?.add(disposable)
	}

	/**
	 * Walls must pass isHomeClearOfLines before they are sent. A failure shows a toast, sends
	 * nothing and leaves the edit in place. On success the screen closes.
	 */
	private fun saveVirtualWalls() {
		val walls = binding?.mapview?.currentVirtualWalls ?: return

		// Ensure the virtual walls are within the allowed limit
		if (!viewModel.isHomeClearOfLines(walls)) {
			AppHelper.showToast(requireContext(), R.string.activity_device_warning_virtual_wall_save_limit)
			return
		}

		// A weak reference to self for callback
		val weakSelf: WeakReference<RegionEditFragment> = WeakReference<RegionEditFragment>(this)

		// Setup a loading indicator
		loadingDialog?.dismiss()
		loadingDialog = LoadingDialog.Builder(requireContext()).build()

		// Send walls and await callback
		val observable = viewModel.saveSmartDoorRegions(walls)
				.observeOn(AndroidSchedulers.mainThread())
		val disposable = observable.subscribeBy(
				{ _: Throwable -> weakSelf.get()?.loadingDialog?.dismiss() },
				{ _ ->
					weakSelf.get()?.let { self ->
						self.loadingDialog?.dismiss()
						self.finishCurrentStep()
					}
				})
		weakSelf.get()?.disposables?.add(disposable)
	}

	/**
	 * Bound to DrawSweepAddItem. editMode becomes true, so the next show ends the drawing instead
	 * of saving it.
	 */
	private fun enterDrawingMode() {

		// Change mode
		editMode = true

		// Sweep draw
		binding?.confirmWidget?.setButtonTextSweep(false)
		binding?.mapview?.setDrawingTrackEnabled(true)
	}

	/**
	 * The first call only enters sweep edit mode, whatever newRegion is. Later calls add a SWEEP
	 * region or begin editing one. For example, pressing RegionAddItem twice from display first
	 * enters editing and then adds one region.
	 */
	private fun toggleRegionEdit(newRegion: Boolean) {
		if (editMode) {
			if (newRegion) {

				// Add a region of this type
				binding?.mapview?.addRegion(RegionType.SWEEP)
			} else {

				// Now able to edit region
				binding?.mapview?.beginRegionEdit()
			}
		} else {

			// Enable region editing
			editMode = true
			binding?.mapview?.hideSmartArea()
			binding?.mapview?.setMapGestureMode(MapEditMode.REGION_SWEEP)
			binding?.mapview?.setRegionEditMode(MapToolMode.SWEEP)
			binding?.confirmWidget?.setButtonTextSweep(false)
		}
	}

	/**
	 * Despite its name, this shows the keyboard for the name field once the dialog is visible. It
	 * does nothing if the fragment has been collected.
	 */
	private fun hideKeyboardOnShow(weakSelf: WeakReference<RegionEditFragment>, editText: EditText, di: DialogInterface) {
		val self: RegionEditFragment = weakSelf.get() ?: return
		AppHelper.showKeyboardDelayed(self.requireContext(), editText)
	}

	/**
	 * Uses the fragment's view to hide the keyboard, or the text field when the view is gone.
	 */
	private fun hideKeyboardOnDismiss(weakSelf: WeakReference<RegionEditFragment>, editText: EditText, di: DialogInterface) {
		val self: RegionEditFragment = weakSelf.get() ?: return
		AppHelper.hideKeyboard(self.requireContext(), self.view ?: editText)
	}

	override fun onPause() {
		// Stops redrawing while the screen is not visible. onResume starts a new ticker.
		pendingDisposable?.dispose()
		super.onPause()
	}

	override fun onResume() {
		super.onResume()
		val weakSelf: WeakReference<RegionEditFragment> = WeakReference<RegionEditFragment>(this)

		// Ensure only one listener is in place
		pendingDisposable?.dispose()

		// Begin re-drawing
		val observable = Observable.interval(33L, TimeUnit.MILLISECONDS, Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())

		// Start listening to draw requests
		val disposable = observable.subscribeBy(
			onNext = { _: Long -> weakSelf.get()?.binding?.mapview?.invalidate() }
		)
		val fragment = weakSelf.get()
		fragment?.disposables?.add(disposable)
		this.pendingDisposable = disposable
	}

	/**
	 * Must be called before onViewCreated for the starting mode to apply. Later calls change only
	 * how bind, show and dismiss branch.
	 */
	fun setFeatureType(type: ButtonKey) {
		featureType = type
	}

	/**
	 * Sends each widget button to its action. RegionDeleteItem depends on featureType: it edits
	 * sweep regions for RegionItem and begins region editing for RestrictedAreaItem. Unlisted
	 * items are ignored.
	 */
	override fun bind(feature: ControlItem) {
		if (feature is ControlItem.RegionAddItem) {
			toggleRegionEdit(true)
		} else if (feature is ControlItem.RegionDeleteItem) {
			if (featureType == ControlMapItem.RegionItem) {
				toggleRegionEdit(false)
			} else if (featureType == ControlMapItem.RestrictedAreaItem) {
				clearSelection()
			}
		} else if (feature is ControlItem.ForbiddenRegionAddItem) {
			forbidRegions()
		} else if (feature is ControlItem.VirtualWallAddItem) {
			clearEdits()
		} else if (feature is ControlItem.DrawSweepAddItem) {
			enterDrawingMode()
		} else if (feature is ControlItem.SmartPartitionEditItem) {
			loadSmartDoors()
		} else if (feature is ControlItem.SmartPartitionAddItem) {
			cancelEdits()
		} else if (feature is ControlItem.SmartPartitionEditPropertyItem) {
			loadSmartPartitions()
		} else if (feature is ControlItem.SmartPartitionEditNameItem) {
			showRenameRegionDialog()
		} else if (feature is ControlItem.WindSpeedModeItem) {
			showFanModeMenu()
		} else if (feature is ControlItem.MopModeItem) {
			showMopModeMenu()
		} else if (feature is ControlItem.SmartPartitionRefreshItem) {
			loadDyeingMap()
		}
	}

	override fun onSelectionChanged(selected: Boolean) {
	}

	/**
	 * Entering edit shows the partition mode buttons with the area's modes resolved. INHERIT
	 * becomes the device's mode, and without device state fan falls back to NORMAL and mop to
	 * NONE. If the area lacks either mode, the buttons are left as they are.
	 */
	override fun onEditModeChanged(editing: Boolean) {
		val binding = binding ?: return

		if (editing) {

			// Get the existing sweep and mop modes
			var fanMode = binding.mapview.selectedAreaFanMode ?: return
			var mopMode = binding.mapview.selectedAreaMopMode ?: return
			if (fanMode == SweepFanMode.INHERIT) fanMode = viewModel.getDeviceRef()?.get()?.deviceState?.sweepFanMode ?: SweepFanMode.NORMAL
			if (mopMode == FanSpeed.INHERIT) mopMode = viewModel.getDeviceRef()?.get()?.deviceState?.mopMode ?: FanSpeed.NONE

			// Show the selection buttons
			binding.confirmWidget.showSmartPartitionModes(fanMode, mopMode)
		} else {

			// Hide the selection buttons
			binding.confirmWidget.hideAllButtons()
		}
	}

	override fun onEditFinished() {
	}

	/**
	 * Runs the confirm action for the active feature. For DrawSweepItem, the first call ends
	 * drawing and the second sends the tracks. For SmartPartitionItem, editing saves doors or
	 * properties according to pendingAction, and display mode starts a smart sweep.
	 */
	override fun show() {
		// Perform save depending on current active feature
		if (featureType == ControlMapItem.RegionItem) {

			// Apply the changes
			if (editMode) saveSweepRegions()
			else {
				saveSweepPendingRegions()
			}
		}

		// Perform the save depending on the current feature
		else if (featureType == ControlMapItem.RestrictedAreaItem) {
			saveForbiddenRegions()
		}

		// Perform the save depending on the current feature
		else if (featureType == ControlMapItem.VirtualWallItem) {
			saveVirtualWalls()
		}

		// Perform the save depending on the current feature
		else if (featureType == ControlMapItem.SpotCleanItem) {
			startSpotClean()
		}

		// Perform the save depending on the current feature
		else if (featureType == ControlMapItem.DrawSweepItem) {

			// Apply the changes
			if (editMode) enterDrawingTrackMode()
			else saveDrawingTracks()
		}

		// Perform the save depending on the current feature
		else if (featureType == ControlMapItem.SmartPartitionItem) {

			// Apply the changes
			if (editMode) {
				if (pendingAction == SmartTarget.SMART_DOOR) saveSmartDoors()
				else if (pendingAction == SmartTarget.SMART_PROPERTIES) saveSmartProperties()
			} else {

				// Save selected regions
				saveSmartSweep()
			}
		}
	}

	/**
	 * While editing, this only leaves edit mode: region editing is reset and smart partition
	 * editing returns to display. Other features just clear the flag. Outside edit mode it closes
	 * the screen.
	 */
	override fun dismiss() {
		if (editMode) {

			// Aborting the current state change
			editMode = false

			// Perform the abort depending on the current feature
			if (featureType == ControlMapItem.RegionItem) {
				resetEditState()
			}

			// Leaving editing smart partition, switch modes
			else if (featureType == ControlMapItem.SmartPartitionItem) {
				exitSmartPartitionMode()
			}
		} else {
			finishCurrentStep()
		}
	}

	// ================== Fragment ==================
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// attachToRoot is false because the fragment manager adds the returned root to the
		// container.
		val binding = DeviceMapEditBinding.inflate(inflater, container, false)
		this.binding = binding

		// Return to the hierarchy
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val binding = binding ?: return

		// Represents the current state of the map
		val state = viewModel.getMapRef()?.get() ?: return
		val sweepData = viewModel.getDeviceRef()?.get()?.deviceState?.sweepMapData ?: return
		val drawingTrack = viewModel.getDeviceRef()?.get()?.deviceState?.robotrackCache ?: return
		val drawingData = viewModel.getDeviceRef()?.get()?.deviceState?.dyeingMapData ?: return

		// Initialise the layers
		binding.mapview.initLayers(
			WeakReference(state),
			WeakReference(sweepData),
			WeakReference(drawingData),
			WeakReference(drawingTrack),
			WeakReference(this))

		// Setup the initial display mode
		binding.mapview.setScale(resources.displayMetrics.density * 2.0f, false)

		// Setup listener for map dialog controls
		binding.confirmWidget.setListener(this)

		// Create a wrapper to expose methods to the view
		val pMapView = MapViewPresenter(viewModel, state, binding.mapview)
		pMapView.paused = true
		this.regionController = pMapView

		// Give the view model a weak reference to the presenter
		viewModel.setMapViewRef(WeakReference<MapViewCallbacks>(pMapView))

		viewModel.refreshAllViews(false)

		// Enter the drawing mode
		val mode = featureType
		// A featureType that is null or not a ControlMapItem skips mode setup. A ControlMapItem
		// outside this list throws.
		if (mode is ControlMapItem) {

			// Region Sweep
			if (mode == ControlMapItem.RegionItem) {
				enterRegionSweepMode()
			}

			// Displaying forbidden region
			else if (mode == ControlMapItem.RestrictedAreaItem) {
				showForbiddenRegionMode()
			}

			// Virtual Wall
			else if (mode == ControlMapItem.VirtualWallItem) {
				enterVirtualWallMode()
			}

			// Spot Clean
			else if (mode == ControlMapItem.SpotCleanItem) {
				enterSpotMode()
			}

			// Sweep Region
			else if (mode == ControlMapItem.DrawSweepItem) {
				enterSweepMode()
			} else if (mode == ControlMapItem.SmartPartitionItem) {
				exitSmartPartitionMode()
			} else throw RuntimeException(mode.toString() + " is not configured.")
		}

		val weakSelf = WeakReference<RegionEditFragment>(this)
		// Redraws the map whenever this subject emits. Errors go to errorHandler, and a null
		// subject means no subscription.
		val observable = viewModel.getSweepCountSubjectA()
		if (observable != null) {
			val subscribeObservable = observable
					.observeOn(AndroidSchedulers.mainThread())
			val fanModeDisposable = subscribeObservable.subscribeBy(
					onError = errorHandler,
					onNext = { _ -> weakSelf.get()?.binding?.mapview?.invalidate() })
			weakSelf.get()?.disposables?.add(fanModeDisposable)
		}

		// Does the same for sweep status changes, so the map redraws on each status emission.
		val statusObservable = viewModel.getSweepStatusSubject()
		if (statusObservable != null) {
			val subscribers = statusObservable
					.observeOn(AndroidSchedulers.mainThread())
			val modeDisposable = subscribers.subscribeBy(
					onError = errorHandler,
					onNext = { _ -> weakSelf.get()?.binding?.mapview?.invalidate() })
			weakSelf.get()?.disposables?.add(modeDisposable)
		}
	}

	override fun onDestroyView() {
		// Disposes all subscriptions before dropping the binding, so no callback sees a null
		// binding halfway through.
		disposables.clear()
		binding = null
		super.onDestroyView()
	}

	companion object {
		// Accessors for the callback classes of this package.
		internal fun getLoadingDialog(self: RegionEditFragment) = self.loadingDialog
		internal fun setEditMode(self: RegionEditFragment, value: Boolean) { self.editMode = value }
		internal fun exitSmartPartitionStatic(self: RegionEditFragment) = self.exitSmartPartitionMode()
		internal fun getViewModel(self: RegionEditFragment): DevicePresenter? = self.viewModel
		internal fun getDisposables(self: RegionEditFragment): CompositeDisposable? = self.disposables
		internal fun finishStepStatic(self: RegionEditFragment) = self.finishCurrentStep()
		internal fun resetEditStateStatic(self: RegionEditFragment) = self.resetEditState()
		internal fun getBinding(self: RegionEditFragment) = self.binding
		/**
		 * Returns without acting when the referenced mode is null. Otherwise it behaves like
		 * applyFanModeSelection.
		 */
		internal fun applyFanModeStatic(current: kotlin.jvm.internal.Ref.ObjectRef<SweepFanMode?>, weakSelf: WeakReference<RegionEditFragment>, code: Int) {
			applyFanModeSelection(current.element ?: return, weakSelf, code)
		}
		internal fun applyMopModeStatic(current: kotlin.jvm.internal.Ref.ObjectRef<FanSpeed?>, weakSelf: WeakReference<RegionEditFragment>, code: Int) {
			applyMopModeSelection(current.element ?: return, weakSelf, code)
		}

		/**
		 * Checks run in order: blank, longer than 20 characters, then disallowed characters. For
		 * example, "   " gets the empty-name toast, and a 21-character name gets the invalid-name
		 * toast. Only a name that passes all three changes the selected area on the map view.
		 */
		private fun confirmRegionName(weakSelf: WeakReference<RegionEditFragment>, editText: EditText, di: DialogInterface, i1: Int) {
			val self = weakSelf.get() ?: return
			val name: String = editText.text.toString()

			// Validate the name
			if (name.isEmpty() || name.isBlank()) {

				AppHelper.showToast(self.requireContext(), R.string.activity_device_warning_region_name_empty)
				return
			} else if (name.length > 20) {

				AppHelper.showToast(self.requireContext(), R.string.activity_device_warning_region_name_invalid)
				return
			} else if (!name.hasOnlyAllowedCharacters()) {

				AppHelper.showToast(self.requireContext(), R.string.activity_device_warning_region_name_character_limit)
				return
			}

			// Set on the map
			self.binding?.mapview?.setSelectedAreaName(name)
		}

		private fun onRenameCancelled(di: DialogInterface, i1: Int) {}

		private fun onForbiddenDialogOk(di: DialogInterface, i1: Int) {}

		private fun onForbiddenDialogIgnored(di: DialogInterface, i1: Int) {
			GuideSettings.instance.markMopForbiddenWarningShown()
		}

		/**
		 * An unknown code or the mode already preselected returns without change. Otherwise the
		 * widget button is updated before the selected map area.
		 */
		private fun applyFanModeSelection(current: SweepFanMode, weakSelf: WeakReference<RegionEditFragment>, code: Int) {
			val mode = SweepFanMode.fromCode(code) ?: return
			if (mode == current) return

			// Update the buttons
			weakSelf.get()?.binding?.confirmWidget?.setSmartPartitionAreaFanMode(mode)

			// Update the selected area on the map
			weakSelf.get()?.binding?.mapview?.setSelectedAreaFanMode(mode)
		}

		/**
		 * Follows the same rules as applyFanModeSelection for mop modes: an unknown or unchanged
		 * code does nothing.
		 */
		private fun applyMopModeSelection(current: FanSpeed, weakSelf: WeakReference<RegionEditFragment>, code: Int) {
			val mode = FanSpeed.fromCode(code) ?: return
			if (mode == current) return

			// Update the buttons
			weakSelf.get()?.binding?.confirmWidget?.setSmartPartitionAreaMopMode(mode)

			// Update the selected area on the map
			weakSelf.get()?.binding?.mapview?.setSelectedAreaMopMode(mode)
		}
	}
}
