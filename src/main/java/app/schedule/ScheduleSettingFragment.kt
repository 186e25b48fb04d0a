/*
 * Shows and edits one scheduled cleaning task, held as selectedSchedule in a ScheduleManager that
 * onAttach takes from the activity's view-model store along with a weak reference to the host as
 * SweepScheduleView. onCreateView binds the rows and routes their clicks through onClick to
 * pickers, host callbacks or a delete request handled on the main thread. onResume rebuilds texts
 * and switch states from the schedule, and onCheckedChanged keeps the region and smart-sweep
 * switches exclusive while writing the chosen mode into task. Picker callbacks write startDate
 * back, and the validate methods let the host check the switches.
 */
package app.schedule

import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.error.ApiException
import app.error.ErrorCode
import app.schedule.model.CleaningDuration
import app.schedule.model.RepeatType
import app.schedule.model.CleaningMode
import app.ui.AppHelper
import app.ui.DateUtils
import app.robot.LocaleManager
import app.ui.binding.ScheduleSettingBinding
import app.ui.widget.LoadingDialog
import com.dorrinia.android.common_models.moshi.ScheduleInfo
import com.dorrinia.android.common_models.moshi.ScheduleSmartSweepInfo
import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import com.dorrinia.android.robohome.views.settings.schedule.ScheduleSweepActivity
import com.dorrinia.android.robohome.views.settings.sweep_partition.SweepPartitionActivity
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ScheduleSettingFragment : Fragment(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the dialog from the latest delete so a second delete or onDestroyView can dismiss it;
     * null when none is pending or the view is gone.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Scoped to the activity in onAttach, so other screens of the same activity see the same
     * selectedSchedule and controller.
     */
    private lateinit var viewModel: ScheduleManager

    /**
     * View fields are nullable because onDestroyView clears them; every use goes through a safe
     * call so late callbacks do nothing after that.
     */
    private var deleteButton: Button? = null
    private var timeLayout: ConstraintLayout? = null
    private var deviceLayout: ConstraintLayout? = null
    private var regionLayout: ConstraintLayout? = null
    private var dateLayout: ConstraintLayout? = null
    private var smartLayout: ConstraintLayout? = null
    private var regionSwitchLayout: ConstraintLayout? = null
    private var smartSweepSwitchLayout: ConstraintLayout? = null
    private var repeatLayout: ConstraintLayout? = null

    private var endTimeLabel: TextView? = null
    private var timeText: TextView? = null
    private var durationText: TextView? = null
    private var repeatText: TextView? = null
    private var dateText: TextView? = null
    private var regionSwitch: Switch? = null
    private var regionCountText: TextView? = null
    private var smartSweepSwitch: Switch? = null
    private var smartSweepCountText: TextView? = null

    private var extraText: TextView? = null

    /**
     * Weak so the fragment does not keep the host activity alive; every call through it is skipped
     * once get() returns null.
     */
    private lateinit var listenerRef: WeakReference<SweepScheduleView>
    /**
     * Collects the delete subscription so onDestroy can cancel it.
     */
    private val disposables = CompositeDisposable()

    private fun onDeleteClicked() {
        // When scheduling is enabled the user gets a no-permission toast and no request is sent.
        if (viewModel.isSchedulingEnabled) {
            AppHelper.showToast(
                requireContext(),
                R.string.activity_random_try_warning_no_operate_permission
            )
            return
        }

        val schedule = viewModel.selectedSchedule ?: return

        // Dismissing first keeps at most one dialog referenced when delete is tapped twice.
        loadingDialog?.dismiss()
        val dialog = LoadingDialog.Builder(requireContext()).build()
        loadingDialog = dialog

        disposables.add(
            viewModel.deleteSchedule(schedule)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        dialog.dismiss()
                        // On success the host is asked to show its schedule list.
                        listenerRef.get()?.showSchedules()
                    },
                    { throwable ->
                        dialog.dismiss()
                        if (throwable is ApiException) {
                            // Maps the API failure to a device error whose error field picks the
                            // branch below and whose code picks the toast in the else branch.
                            val deviceError = ErrorMapper.toDeviceError(throwable)
                            when (deviceError?.error) {
                                ErrorCode.INVALID_USER_ID,
                                ErrorCode.INVALID_REFRESH_TOKEN,
                                ErrorCode.NO_LOGIN_INFO -> {
                                    // Missing or invalid login data only hides the host's loading
                                    // state; no message is shown.
                                    listenerRef.get()?.hideLoading()
                                }
                                ErrorCode.FORBIDDEN -> {
                                    val resId = if (viewModel.isSchedulingEnabled) {
                                        val controller = viewModel.controllerRef?.get()
                                        val device = controller?.getDevice()
                                        // Chooses the trial-expired message over the
                                        // revoked-access one only when scheduling is enabled and
                                        // the device reports itself expired.
                                        if (device!!.isExpired()) {
                                            R.string.activity_random_try_warning_trial_expired
                                        } else {
                                            R.string.warning_device_owner_revoked_access_permission
                                        }
                                    } else {
                                        R.string.warning_device_owner_revoked_access_permission
                                    }
                                    // Confirming the alert asks the host, when it is a
                                    // ScheduleSweepActivity, to return to the main screen.
                                    AppHelper.showAlert(requireContext(), resId) { _, _ -> onConfirmSweepClicked(this) }
                                }
                                else -> {
                                    // A mapped code of 500 or more, such as 503, gives the
                                    // server-error toast; a lower code such as 404, or no mapped
                                    // error, gives the network-error toast.
                                    if (deviceError != null && deviceError.code >= 500) {
                                        AppHelper.showToast(requireContext(), R.string.warning_server_error)
                                    } else {
                                        AppHelper.showToast(requireContext(), R.string.warning_network_error)
                                    }
                                }
                            }
                        } else if (throwable is SocketTimeoutException) {
                            AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
                        } else if (throwable is UnknownHostException) {
                            AppHelper.showToast(requireContext(), R.string.warning_network_request_failed)
                        } else if (throwable is ConnectException) {
                            AppHelper.showToast(requireContext(), R.string.warning_network_timeout)
                        } else {
                            AppHelper.showToast(requireContext(), R.string.warning_internal_error)
                        }
                    }
                )
        )
    }

    private fun showDatePicker() {
        // Starts from the schedule's current start date, or from now if it cannot be parsed, so
        // the picker opens on the stored day.
        val schedule = viewModel.selectedSchedule ?: return
        val date = DateUtils.parseIsoDate(schedule.startDate) ?: Date()
        val c: Calendar = Calendar.getInstance()
        c.time = date

        // The same Calendar is captured and changed by onDateSet, so the hour and minute already
        // in it stay as they were.
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            onDateSet(c, schedule, this, view, year, month, dayOfMonth)
        }

        val dialog = DatePickerDialog(
            requireContext(),
            dateSetListener,
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH)
        )
        // Days before the current moment cannot be picked.
        val ms = Calendar.getInstance().timeInMillis
        dialog.datePicker.minDate = ms
        dialog.show()
    }

    private fun showTimePicker() {
        val schedule = viewModel.selectedSchedule ?: return
        val date = DateUtils.parseIsoDate(schedule.startDate) ?: Date()
        // The listener shares this Calendar with onTimeSet, so only hour and minute change and the
        // stored date is kept.
        val c: Calendar = Calendar.getInstance()
        c.time = date

        val timeSetListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            onTimeSet(c, schedule, this, view, hourOfDay, minute)
        }

        val dialog = TimePickerDialog(
            requireContext(),
            timeSetListener,
            c.get(Calendar.HOUR_OF_DAY),
            c.get(Calendar.MINUTE),
            true
        )
        dialog.show()
    }

    private fun updateScheduleLabels() {
        val schedule = viewModel.selectedSchedule ?: return

        // Parses startDate with a numeric zone offset; if parsing fails the method returns before
        // touching any label, so time, date and repeat texts all keep their old values.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
        val date = try {
            df.parse(schedule.startDate)
        } catch (e: Exception) {
            null
        } ?: return

        timeText?.let {
            // The same formatter is reused by changing its pattern, so the time and date labels
            // show the parsed instant in the device's default zone.
            df.applyPattern("HH:mm")
            it.text = df.format(date)
        }

        dateText?.let {
            df.applyPattern("yyyy-MM-dd")
            it.text = df.format(date)
        }

        val langManager = LocaleManager.getInstance(requireContext())
        // Weekday names follow the app's chosen language rather than the system default.
        val dateLocale = langManager.getLanguage().locale

        // Named repeat types replace the text and single weekdays append a space and a short day
        // name, in list order. For MONDAY then WEDNESDAY in English this gives " Mon Wed"; an
        // empty list leaves an empty label.
        var repeatName = ""
        for (type in schedule.getRepeatDays()) {
            when (type) {
                RepeatType.NO_REPEAT -> {
                    repeatName = getString(R.string.fragment_edit_schedule_text_only_once)
                }
                RepeatType.WORKDAY -> {
                    repeatName = getString(R.string.fragment_schedule_task_text_workday)
                }
                RepeatType.WEEKEND -> {
                    repeatName = getString(R.string.fragment_schedule_task_text_weekend)
                }
                RepeatType.EVERYDAY -> {
                    repeatName = getString(R.string.fragment_schedule_task_text_everyday)
                }
                RepeatType.SUNDAY -> {
                    repeatName += " " + DayOfWeek.SUNDAY.getDisplayName(TextStyle.SHORT, dateLocale)
                }
                RepeatType.MONDAY -> {
                    repeatName += " " + DayOfWeek.MONDAY.getDisplayName(TextStyle.SHORT, dateLocale)
                }
                RepeatType.TUESDAY -> {
                    repeatName += " " + DayOfWeek.TUESDAY.getDisplayName(TextStyle.SHORT, dateLocale)
                }
                RepeatType.WEDNESDAY -> {
                    repeatName += " " + DayOfWeek.WEDNESDAY.getDisplayName(TextStyle.SHORT, dateLocale)
                }
                RepeatType.THURSDAY -> {
                    repeatName += " " + DayOfWeek.THURSDAY.getDisplayName(TextStyle.SHORT, dateLocale)
                }
                RepeatType.FRIDAY -> {
                    repeatName += " " + DayOfWeek.FRIDAY.getDisplayName(TextStyle.SHORT, dateLocale)
                }
                RepeatType.SATURDAY -> {
                    repeatName += " " + DayOfWeek.SATURDAY.getDisplayName(TextStyle.SHORT, dateLocale)
                }
            }
        }
        repeatText?.text = repeatName
    }

    override fun onResume() {
        super.onResume()
        // With no selected schedule only the map requests and label update at the end run.
        val schedule = viewModel.selectedSchedule
        if (schedule != null) {
            // The delete button is shown only for schedules that have a taskId.
            if (schedule.taskId == null) {
                deleteButton?.visibility = View.GONE
            }
            // The date row is visible only for schedules whose repeat value is NO_REPEAT.
            if (schedule.repeat != RepeatType.NO_REPEAT.value) {
                dateLayout?.visibility = View.GONE
            }
            // The when is used as an expression, so a new CleaningDuration value needs its own
            // branch here.
            durationText?.text = when (schedule.getMaxDuration()) {
                CleaningDuration.HALF_AN_HOUR -> getString(R.string.fragment_edit_schedule_text_half_an_hour)
                CleaningDuration.AN_HOUR -> getString(R.string.fragment_edit_schedule_text_one_hour)
                CleaningDuration.AN_HOUR_AND_A_HALF -> getString(R.string.fragment_edit_schedule_text_one_hour_and_a_half)
                CleaningDuration.TWO_HOURS -> getString(R.string.fragment_edit_schedule_text_two_hours)
                CleaningDuration.UNLIMITED -> getString(R.string.fragment_edit_schedule_text_unlimited)
            }

            // The listener is removed while the switch is reset, because a reset that fires
            // onCheckedChanged would rewrite task and clear the stored region or room data.
            regionSwitch?.setOnCheckedChangeListener(null)
            regionSwitch?.isChecked = false
            // The listener is back in place before the branches below, so setting isChecked to
            // true there goes through onCheckedChanged.
            regionSwitch?.setOnCheckedChangeListener(this)

            smartSweepSwitch?.setOnCheckedChangeListener(null)
            smartSweepSwitch?.isChecked = false
            smartSweepSwitch?.setOnCheckedChangeListener(this)

            regionCountText?.text = "0"
            smartSweepCountText?.text = "0"
            regionSwitchLayout?.visibility = View.GONE
            smartSweepSwitchLayout?.visibility = View.GONE

            // Region data is shown only when it has entries and the task, compared without case,
            // is the region mode.
            val regionScheduleData = schedule.scheduleInfo?.region?.data
            if (!regionScheduleData.isNullOrEmpty() && schedule.task.equals(CleaningMode.REGION.value, ignoreCase = true)) {
                regionSwitch?.isChecked = true
                regionCountText?.text = regionScheduleData.size.toString()
                regionSwitchLayout?.visibility = View.VISIBLE

                // Warn when scheduled regions no longer exist on the current map
                val controller = viewModel.controllerRef?.get()
                controller?.getDeviceState()?.regions?.let { regions ->
                    val ids = regions.mapNotNull { it.id }
                    // Counts scheduled regions whose regionId is among the map's region ids; with
                    // 3 scheduled and 1 on the map, validCount is 1 and the partly-invalid toast
                    // shows, with 0 the totally-invalid toast shows. No check is made when the
                    // device state or its regions are null.
                    val validCount = regionScheduleData.count { ids.contains(it.regionId) }
                    if (validCount == 0) {
                        AppHelper.showToast(requireContext(), R.string.fragment_schedule_task_warning_region_schedule_data_totally_invalid)
                    } else if (validCount < regionScheduleData.size) {
                        AppHelper.showToast(requireContext(), R.string.fragment_schedule_task_warning_region_scheduke_data_partly_invalid)
                    }
                }
            }

            val smartSweepRooms = schedule.smartSweepInfo?.smartSweep?.rooms
            if (smartSweepRooms != null) {
                // Only rooms with a count above zero are counted; counts of 0, 2 and 1 leave two
                // rooms, so the label reads 2.
                val validRooms = smartSweepRooms.filter { it.count > 0 }
                if (validRooms.isNotEmpty()) {
                    // When needsMapUpgrade is false and valid rooms exist, the owner or user
                    // firmware message is shown and the smart-sweep row stays hidden.
                    if (!viewModel.needsMapUpgrade) {
                        val controller = viewModel.controllerRef?.get()
                        val resId = if (controller?.isOwner() == true) {
                            R.string.warning_firmware_update_owner
                        } else {
                            R.string.warning_firmware_update_user
                        }
                        AppHelper.showToast(requireContext(), resId)
                        smartSweepSwitch?.isChecked = false
                        smartSweepSwitchLayout?.visibility = View.GONE
                        // Returning here skips the rest of onResume, so the map requests and the
                        // label update from its end are run first.
                        controller?.requestDyeingMapState()
                        controller?.requestSmartAreaMode()
                        updateScheduleLabels()
                        return
                    }
                }

                // The switch is turned on only when valid rooms exist and the task, compared
                // without case, is the smart mode.
                if (validRooms.isNotEmpty() && schedule.task.equals(CleaningMode.SMART.value, ignoreCase = true)) {
                    smartSweepSwitch?.isChecked = true
                    smartSweepCountText?.text = validRooms.size.toString()
                    smartSweepSwitchLayout?.visibility = View.VISIBLE

                    // Warn when scheduled smart areas no longer exist on the current map
                    val controller = viewModel.controllerRef?.get()
                    controller?.getDeviceState()?.smartAreaProperty?.data?.let { smartAreaProp ->
                        val ids = smartAreaProp.map { it.id }
                        // Same partial or total check as for regions, but against the smart-area
                        // ids in the device state and only over the valid rooms.
                        val validCount = validRooms.count { ids.contains(it.regionId) }
                        if (validCount == 0) {
                            AppHelper.showToast(requireContext(), R.string.fragment_schedule_task_text_smart_sweep_invalid_warning)
                        } else if (validCount < validRooms.size) {
                            AppHelper.showToast(requireContext(), R.string.fragment_schedule_task_text_smart_sweep_partly_invalid_warning)
                        }
                    }
                }
            }
        }

        // These requests and the label update run on every resume, also when no schedule is
        // selected.
        val controller = viewModel.controllerRef?.get()
        controller?.requestDyeingMapState()
        controller?.requestSmartAreaMode()
        updateScheduleLabels()
    }

    // True when region cleaning is switched on but no region is selected
    fun validateRegionSchedule(): Boolean {
        // A switch that is off or already released counts as valid.
        if (regionSwitch?.isChecked != true) return false
        val schedule = viewModel.selectedSchedule
        val data = schedule?.scheduleInfo?.region?.data
        // When empty, task is set to the plain sweep mode before the result is returned.
        val isEmpty = data == null || data.isEmpty()
        if (isEmpty) {
            schedule?.task = CleaningMode.SWEEP.value
        }
        return isEmpty
    }

    // True when smart sweep is switched on but no room is selected
    fun validateSmartSweepSchedule(): Boolean {
        if (smartSweepSwitch?.isChecked != true) return false
        val schedule = viewModel.selectedSchedule
        val rooms = schedule?.smartSweepInfo?.smartSweep?.rooms
        // When empty, task is set to the smart mode, so the caller gets true and a task that still
        // names smart sweep.
        val isEmpty = rooms == null || rooms.isEmpty()
        if (isEmpty) {
            schedule?.task = CleaningMode.SMART.value
        }
        return isEmpty
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Taking the view model from the activity rather than the fragment is what lets it be
        // shared with the host.
        viewModel = ViewModelProvider(requireActivity()).get(ScheduleManager::class.java)
        try {
            // A host that does not implement SweepScheduleView makes attaching fail with a
            // RuntimeException.
            listenerRef = WeakReference(requireActivity() as SweepScheduleView)
        } catch (e: ClassCastException) {
            throw RuntimeException("Activity must implement IScheduleSettingFragmentInteraction")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The fields are filled from the binding as listed, and onClick dispatches on these
        // fields, so deviceLayout holds layoutDuration and regionLayout holds layoutRepeat.
        val binding = ScheduleSettingBinding.inflate(inflater, container, false)
        deleteButton = binding.buttonDelete
        timeLayout = binding.layoutTime
        deviceLayout = binding.layoutDuration
        regionLayout = binding.layoutRepeat
        dateLayout = binding.layoutDate
        smartLayout = binding.layoutRegionSwitch
        regionSwitchLayout = binding.layoutRegionSelected
        smartSweepSwitchLayout = binding.layoutSmartSweepSelected
        repeatLayout = binding.layoutSmartSweepSwitch
        endTimeLabel = binding.textRegionWarning
        timeText = binding.textDataStartTime
        durationText = binding.textDataDuration
        repeatText = binding.textDataRepeat
        dateText = binding.textDataDate
        regionSwitch = binding.switchRegion
        regionCountText = binding.textDataRegionSelected
        smartSweepSwitch = binding.switchSmartSweep
        smartSweepCountText = binding.textDataSmartSweepSelected
        extraText = binding.textSmartSweepWarning

        // onClick matches the clicked view against these fields, so all share this fragment as one
        // listener.
        timeLayout?.setOnClickListener(this)
        deviceLayout?.setOnClickListener(this)
        regionLayout?.setOnClickListener(this)
        dateLayout?.setOnClickListener(this)
        regionSwitchLayout?.setOnClickListener(this)
        deleteButton?.setOnClickListener(this)
        regionCountText?.setOnClickListener(this)
        smartSweepSwitchLayout?.setOnClickListener(this)

        return binding.root
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Which switch changed is told apart by view id, since both switches share this listener.
        val isRegionSwitch = buttonView?.id == R.id.switch_region
        val isSmartSweepSwitch = buttonView?.id == R.id.switch_smart_sweep

        if (isChecked) {
            if (isRegionSwitch) {
                // When needsFirmwareUpgrade is false the region switch is turned back off, which
                // runs this method again with isChecked false and clears the region data in the
                // schedule.
                if (!viewModel.needsFirmwareUpgrade) {
                    val controller = viewModel.controllerRef?.get()
                    val resId = if (controller?.isOwner() == true) {
                        R.string.warning_firmware_update_owner
                    } else {
                        R.string.warning_firmware_update_user
                    }
                    AppHelper.showToast(requireContext(), resId)
                    regionSwitch?.isChecked = false
                    regionSwitchLayout?.visibility = View.GONE
                    return
                }
                // Turning the smart-sweep switch off fires this method again for that switch with
                // isChecked false, which sets task to sweep and clears the smart-sweep info before
                // this call goes on to set the region mode.
                if (smartSweepSwitch?.isChecked == true) {
                    smartSweepSwitch?.isChecked = false
                    AppHelper.showToast(requireContext(), R.string.fragment_schedule_task_text_choose_region_warning)
                }
                // Setting the value it already has does not call the listener again.
                regionSwitch?.isChecked = true
            } else if (isSmartSweepSwitch) {
                if (!viewModel.needsMapUpgrade) {
                    val controller = viewModel.controllerRef?.get()
                    val resId = if (controller?.isOwner() == true) {
                        R.string.warning_firmware_update_owner
                    } else {
                        R.string.warning_firmware_update_user
                    }
                    AppHelper.showToast(requireContext(), resId)
                    smartSweepSwitch?.isChecked = false
                    smartSweepSwitchLayout?.visibility = View.GONE
                    return
                }
                // When the robot is not ready the user is offered a dialog that can open the
                // partition screen, and the switch is turned back off.
                if (!viewModel.isRobotReady) {
                    AppHelper.showConfirmDialog(
                        requireContext(),
                        R.string.fragment_schedule_task_text_smart_sweep_not_enabled_warning,
                        R.string.activity_device_setting_title,
                        R.string.button_cancel,
                        { _, _ -> openSweepPartition(this) },
                        { dialog, which -> ignoreDialogClick(dialog, which) }
                    )
                    smartSweepSwitch?.isChecked = false
                    smartSweepSwitchLayout?.visibility = View.GONE
                    return
                }
                // Mirrors the region case: the nested call for the region switch sets task to
                // sweep and clears the region info before the smart mode is written below.
                if (regionSwitch?.isChecked == true) {
                    regionSwitch?.isChecked = false
                    AppHelper.showToast(requireContext(), R.string.fragment_schedule_task_text_choose_smart_sweep_warning)
                }
                smartSweepSwitch?.isChecked = true
            }
        } else {
            if (isRegionSwitch) {
                regionSwitch?.isChecked = false
            } else if (isSmartSweepSwitch) {
                smartSweepSwitch?.isChecked = false
            }
        }

        val schedule = viewModel.selectedSchedule
        if (isSmartSweepSwitch) {
            // When needsRegionUpgrade is false, a smart-sweep change stops here after a toast, so
            // the row and the schedule's task and room data are left as they were.
            if (!viewModel.needsRegionUpgrade) {
                AppHelper.showToast(
                    requireContext(),
                    R.string.fragment_schedule_setting_smart_sweep_support_firmware_warning
                )
                return
            }
            smartSweepSwitchLayout?.visibility = if (isChecked) View.VISIBLE else View.GONE
            if (isChecked) {
                // Turning on only changes task; the room list is kept until the switch is turned
                // off, when it is replaced with empty info.
                schedule?.task = CleaningMode.SMART.value
            } else {
                schedule?.task = CleaningMode.SWEEP.value
                schedule?.setSmartSweepInfo(ScheduleSmartSweepInfo(null))
            }
        } else if (isRegionSwitch) {
            // Turning the region switch off sets task to sweep and replaces the region info with
            // empty info.
            regionSwitchLayout?.visibility = if (isChecked) View.VISIBLE else View.GONE
            if (isChecked) {
                schedule?.task = CleaningMode.REGION.value
            } else {
                schedule?.task = CleaningMode.SWEEP.value
                schedule?.setScheduleInfo(ScheduleInfo(null))
            }
        }
    }

    override fun onClick(v: View?) {
        // Clicks are matched by identity against the bound fields; a view matching none of them is
        // ignored.
        if (v == null) return
        when (v) {
            timeLayout -> showTimePicker()
            // These rows only call the host: the duration row calls showError, the repeat row
            // showEmpty, the selected-region row showLoading and the selected-room row showRetry.
            deviceLayout -> listenerRef.get()?.showError()
            regionLayout -> listenerRef.get()?.showEmpty()
            dateLayout -> showDatePicker()
            regionSwitchLayout -> listenerRef.get()?.showLoading()
            smartSweepSwitchLayout -> listenerRef.get()?.showRetry()
            deleteButton -> onDeleteClicked()
        }
    }

    override fun onDestroy() {
        // Cancels a pending delete, so its handlers never run once the fragment is destroyed.
        disposables.clear()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The dialog is dismissed here because it belongs to the view's window.
        loadingDialog?.dismiss()
        loadingDialog = null

        deleteButton = null
        timeLayout = null
        deviceLayout = null
        regionLayout = null
        dateLayout = null
        smartLayout = null
        smartSweepSwitch = null
        regionSwitchLayout = null
        smartSweepSwitchLayout = null
        endTimeLabel = null
        timeText = null
        durationText = null
        repeatText = null
        dateText = null
        regionSwitch = null
        regionCountText = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Writes the picked day into the shared Calendar, which set(year, month, day) changes
         * without touching the time of day; month is zero-based, as DatePicker passes it and
         * Calendar expects.
         */
        private fun onDateSet(
            calendar: Calendar,
            schedule: ScheduledTaskMoshi,
            fragment: ScheduleSettingFragment,
            view: DatePicker?,
            year: Int,
            month: Int,
            dayOfMonth: Int
        ) {
            calendar.set(year, month, dayOfMonth)
            // The new start date goes to the captured schedule and then to whatever is now
            // selected in the view model.
            schedule.startDate = DateUtils.formatIso(calendar.time)

            val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // Only the date label is refreshed here; the repeat and time labels wait for the next
            // updateScheduleLabels.
            fragment.dateText?.text = df.format(calendar.time)

            fragment.viewModel.selectedSchedule?.startDate = DateUtils.formatIso(calendar.time)
        }

        private fun onTimeSet(
            calendar: Calendar,
            schedule: ScheduledTaskMoshi,
            fragment: ScheduleSettingFragment,
            view: TimePicker?,
            hourOfDay: Int,
            minute: Int
        ) {
            // Only hour and minute are set, so seconds, milliseconds and the date from the
            // Calendar are kept in the stored start date.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            schedule.startDate = DateUtils.formatIso(calendar.time)

            val df = SimpleDateFormat("HH:mm", Locale.getDefault())
            // Updates the time label directly instead of running updateScheduleLabels again.
            fragment.timeText?.text = df.format(calendar.time)

            fragment.viewModel.selectedSchedule?.startDate = DateUtils.formatIso(calendar.time)
        }

        private fun onConfirmSweepClicked(fragment: ScheduleSettingFragment) {
            (fragment.listenerRef.get() as? ScheduleSweepActivity)?.returnToMainScreen()
        }

        /**
         * Does nothing, so the cancel button adds no action of its own.
         */
        private fun ignoreDialogClick(dialog: DialogInterface, which: Int) {}

        private fun openSweepPartition(fragment: ScheduleSettingFragment) {
            // Starts the partition screen with the device id; if the controller or its device is
            // gone, the extra is null.
            val intent = Intent(fragment.requireContext(), SweepPartitionActivity::class.java)
            val controller = fragment.viewModel.controllerRef?.get()
            intent.putExtra("INTENT.INTENT_DEVICE_ID", controller?.getDevice()?.deviceId)
            fragment.startActivity(intent)
        }
    }
}
