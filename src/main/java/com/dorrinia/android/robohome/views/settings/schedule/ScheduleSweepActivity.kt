/*
 * Hosts a device's cleaning-schedule screens in one fragment container: it starts on
 * ScheduleSumFragment and pushes the setting, repeat-days, duration, region-map and smart-sweep
 * fragments onto the back stack. The ScheduleManager view model holds the schedule being edited in
 * selectedSchedule. onDialogConfirm sets it, each sub-editor writes its field into it when the
 * toolbar's right button is pressed, and saveSchedule sends it to the server. The right button has
 * no fixed action: onTitleBarAction picks one from the topmost fragment, and every push and every
 * pop in navigateBack resets the button's label to suit the new screen.
 */
package com.dorrinia.android.robohome.views.settings.schedule

import android.content.DialogInterface
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import ai.taldabex.android.vacuum.R

import app.activity.BaseActivity
import app.ui.binding.ScheduleSweepBinding
import app.device3.DeviceManager
import app.error.ErrorCode
import app.error.ApiException
import app.schedule.model.CleaningMode
import alexa.ErrorMapper
import app.schedule.DurationPickerFragment
import app.schedule.RepeatDaysFragment
import app.schedule.ScheduleDialogListener
import app.schedule.ScheduleManager
import app.schedule.ScheduleMapFragment
import app.schedule.ScheduleSettingFragment
import app.schedule.ScheduleSumFragment
import app.schedule.SmartSweepScheduleFragment
import app.schedule.SweepScheduleView
import app.ui.AppHelper
import app.ui.widget.LoadingDialog
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

import com.dorrinia.android.common_models.moshi.ScheduleInfo
import com.dorrinia.android.common_models.moshi.ScheduleRegionData
import com.dorrinia.android.common_models.moshi.ScheduleRegionInfo
import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import com.dorrinia.android.robohome.views.controls.CenterToolbar

import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Four SweepScheduleView callbacks (showEmpty, showLoading, showError, showRetry) each open a
 * sub-editor rather than change a loading state. showSchedules and hideLoading route to navigation
 * and the login warning.
 */
class ScheduleSweepActivity: 
    BaseActivity(),
    TitleBarListener,
    ScheduleDialogListener,
    SweepScheduleView {

    private var toolbar: CenterToolbar? = null
    private var dialog: LoadingDialog? = null
    /**
     * Survives configuration changes through ViewModelProvider, so selectedSchedule and
     * controllerRef outlive a recreated activity. The fragments are expected to read the same
     * instance.
     */
    private lateinit var viewModel: ScheduleManager
    /**
     * Tracks whether the schedule list is in selection mode; it is flipped only from
     * ScheduleSumFragment and reset to false whenever the setting screen is popped.
     */
    private var editMode: Boolean = false

    /**
     * Holds the save subscriptions so onDestroy can cancel a request still in flight.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ScheduleSweepBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val vmp = ViewModelProvider(this)
        viewModel = vmp.get(ScheduleManager::class.java)

        // bind device controller
        intent.getStringExtra("INTENT.INTENT_DEVICE_ID")?.let { deviceId ->
            viewModel.controllerRef = DeviceManager.getInstance().getDeviceRefById(deviceId)
        }

        toolbar = binding.toolbar
        toolbar?.setDelegate(this)
        toolbar?.setRightButtonText(R.string.activity_device_center_button_edit)

        // show sweep sum fragment
        val fragmentManager = supportFragmentManager
        // The list is added to the back stack under "sum", but navigateBack finishes the activity
        // from the list instead of popping it, so the container never ends up empty.
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, ScheduleSumFragment())
        fragmentTransaction.addToBackStack("sum")
        fragmentTransaction.commit()
    }

    override fun onDestroy() {
        // Both the view model's subscriptions and this activity's own are released here; disposing
        // stops pending save callbacks from touching a destroyed activity.
        viewModel.clearDisposables()
        disposables.dispose()
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Back key event
     */
    override fun onBackPressed() {
        navigateBack()
    }

    /**
     * TitleBarListener
     */
    override fun onTitleBarAction(action: TitleBarAction) {
        // Back in the title bar behaves exactly like the system back key, going through
        // navigateBack.
        if (action == TitleBarAction.BACK) {
            navigateBack()
            return
        }

        if (action == TitleBarAction.RIGHT_TEXT) {
            // The last entry in the fragments list is taken as the visible screen; with no
            // fragment the press is ignored.
            val currentFragment = supportFragmentManager.fragments.lastOrNull() ?: return

            // call fragment function according to different fragment
            when (currentFragment) {
                // toggle selection mode of the schedule list
                is ScheduleSumFragment -> {
                    // Example: editMode false becomes true, the list enters selection mode and the
                    // label reads "done"; a second press reverses both.
                    editMode = !editMode
                    currentFragment.setSelectionMode(editMode)
                    toolbar?.setRightButtonText(if (editMode) R.string.activity_device_center_button_done else R.string.activity_device_center_button_edit)
                }

                // save the setting fragment
                is ScheduleSettingFragment -> {
                    val schedule = viewModel.selectedSchedule
                    // A null schedule passes this check and is caught later in saveSchedule; a
                    // non-pending one stops here with the time warning.
                    if (schedule != null && !schedule.isPending()) {
                        AppHelper.showAlert(this, R.string.fragment_schedule_task_warning_invalid_schedule_time)
                        return
                    }

                    // check if schedule is valid
                    val checkFunc = fun () {
                        val sched = viewModel.selectedSchedule
                        if (sched?.task == CleaningMode.REGION.value) {
                            if (currentFragment.validateRegionSchedule()) {
                                AppHelper.showAlert(
                                    this, R.string.fragment_schedule_task_warning_no_region_selected) { _: DialogInterface?, _: Int -> saveSchedule() }
                            } else {
                                saveSchedule()
                            }
                        } else if (viewModel.selectedSchedule?.task == CleaningMode.SMART.value) {
                            if (currentFragment.validateSmartSweepSchedule()) {
                                AppHelper.showAlert(
                                    this, R.string.fragment_schedule_task_text_not_choose_smart_sweep_warnning) { _: DialogInterface?, _: Int -> saveSchedule() }
                            } else {
                                saveSchedule()
                            }
                        } else {
                            saveSchedule()
                        }
                    }

                    // check if there is conflicting schedule
                    if (viewModel.hasConflictingSchedule()) {
                        AppHelper.showOkDialog(
                            this,
                            R.string.fragment_schedule_task_warning_got_schedule_in_an_hour,
                            { _, _ -> checkFunc() }) { _, _ -> }
                    } else {
                        checkFunc()
                    }
                }

                // save the duration picker
                is DurationPickerFragment -> {
                    // A null duration leaves maxDurationMinutes unchanged, but the picker is still
                    // closed.
                    val duration = currentFragment.selectedDuration
                    if (duration != null) {
                        viewModel.selectedSchedule?.maxDurationMinutes = duration.minutes
                    }
                    navigateBack()
                }

                // save the repeat settings
                is RepeatDaysFragment -> {
                    viewModel.selectedSchedule?.repeat = currentFragment.getRepeatDays()
                    navigateBack()
                }

                // save the sweep selected regions
                is ScheduleMapFragment -> {
                    // Regions whose id is null are dropped. Example: three pending regions, one
                    // without an id, yield two ScheduleRegionData entries.
                    val selectedRegions = currentFragment.getSweepPendingRegions()?.map {
                        it.id?.let { id -> ScheduleRegionData(id.toInt(), it.number) }
                    }?.filterNotNull()
                    if (selectedRegions != null && selectedRegions.isNotEmpty()) {
                        viewModel.selectedSchedule?.task = CleaningMode.REGION.value
                        viewModel.selectedSchedule?.setScheduleInfo(ScheduleInfo(ScheduleRegionInfo(selectedRegions)))
                        navigateBack()
                    } else {
                        // With no region picked (a null or empty list), the schedule falls back to
                        // a plain SWEEP task once the alert is confirmed, and its region info is
                        // replaced with that empty selection.
                        AppHelper.showAlert(
                            this, R.string.fragment_schedule_task_warning_no_region_selected) { _: DialogInterface?, _: Int ->
                                viewModel.selectedSchedule?.task = CleaningMode.SWEEP.value
                                viewModel.selectedSchedule?.setScheduleInfo(ScheduleInfo(ScheduleRegionInfo(selectedRegions)))
                                navigateBack()
                        }
                    }
                }

                // save smart sweep schedule
                is SmartSweepScheduleFragment -> {
                    val smartSweep = currentFragment.scheduleSmartSweepInfo
                    // Counts rooms with a count above zero. Example: counts 0, 2, 1 give 2 and the
                    // task becomes SMART. If the info, its smartSweep or its rooms are null, the
                    // press does nothing and the screen stays open.
                    val selectedRoom = smartSweep?.smartSweep?.rooms?.filter { it.count > 0 }?.size ?: return
                    if (selectedRoom > 0) {
                        viewModel.selectedSchedule?.task = CleaningMode.SMART.value
                        viewModel.selectedSchedule?.setSmartSweepInfo(smartSweep!!)
                        navigateBack()
                    } else {
                        // With no room chosen, confirming the alert stores the info but sets the
                        // task back to SWEEP.
                        AppHelper.showAlert(
                            this, R.string.fragment_schedule_task_text_not_choose_smart_sweep_warnning) { _: DialogInterface?, _: Int ->
                            viewModel.selectedSchedule?.task = CleaningMode.SWEEP.value
                            viewModel.selectedSchedule?.setSmartSweepInfo(smartSweep!!)
                            navigateBack()
                        }
                    }
                }
            }
        }
    }

    /**
     * ScheduleDialogListener
     * Open the setting fragment for the given schedule.
     */
    override fun onDialogConfirm(schedule: ScheduledTaskMoshi) {
        val deviceController = viewModel.controllerRef?.get()
        // The schedule's smart-sweep info is copied into the device state before the setting
        // screen opens; if controllerRef is unset or its target is gone, this step is skipped.
        deviceController?.getDeviceState()?.smartSweepData = schedule.smartSweepInfo
        viewModel.selectedSchedule = schedule

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        fragmentTransaction.setCustomAnimations(
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right,
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right
        )

        // The setting screen replaces the list and goes on the back stack, so popping it in
        // navigateBack brings the list back; the right button becomes "save".
        fragmentTransaction.replace(R.id.fragment_container, ScheduleSettingFragment())
        fragmentTransaction.addToBackStack("setting")
        fragmentTransaction.commit()
        toolbar?.setRightButtonText(R.string.activity_device_button_save)
    }

    /**
     * SweepScheduleView
     */
    override fun showEmpty() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        fragmentTransaction.setCustomAnimations(
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right,
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right
        )

        // Opens the repeat-days editor above the setting screen; pressing OK stores
        // getRepeatDays() and pops back.
        fragmentTransaction.replace(R.id.fragment_container, RepeatDaysFragment())
        fragmentTransaction.addToBackStack("repeat")
        fragmentTransaction.commit()
        toolbar?.setRightButtonText(android.R.string.ok)
    }

    override fun showLoading() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        fragmentTransaction.setCustomAnimations(
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right,
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right
        )

        // Opens the region map editor; its OK handler is the ScheduleMapFragment branch of
        // onTitleBarAction.
        fragmentTransaction.replace(R.id.fragment_container, ScheduleMapFragment())
        fragmentTransaction.addToBackStack("region")
        fragmentTransaction.commit()
        toolbar?.setRightButtonText(android.R.string.ok)
    }

    override fun showError() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        fragmentTransaction.setCustomAnimations(
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right,
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right
        )

        // Opens the duration picker; pressing OK copies the chosen minutes into the schedule.
        fragmentTransaction.replace(R.id.fragment_container, DurationPickerFragment())
        fragmentTransaction.addToBackStack("duration")
        fragmentTransaction.commit()
        toolbar?.setRightButtonText(android.R.string.ok)
    }

    override fun showRetry() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        fragmentTransaction.setCustomAnimations(
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right,
            R.anim.fragment_from_right,
            R.anim.fragment_leave_to_right
        )

        // Opens the smart-sweep editor under the back-stack name "region", the same name the map
        // editor uses; pops here go through popBackStack without a name, so the name is not looked
        // up.
        fragmentTransaction.replace(R.id.fragment_container, SmartSweepScheduleFragment())
        fragmentTransaction.addToBackStack("region")
        fragmentTransaction.commit()
        toolbar?.setRightButtonText(android.R.string.ok)
    }

    override fun hideLoading() {
        // Used by saveSchedule for the login-related error codes, so an expired session shows the
        // base activity's login warning.
        showLoginExpiredWarning()
    }

    override fun showSchedules() {
        // Pops one level using the same rules as the back key.
        navigateBack()
    }

    /**
     * Navigate back
     */
    private fun navigateBack() {
        // Three cases: leaving the setting screen returns to the list with "edit"; leaving a
        // sub-editor returns to the setting screen with "save"; anything else, including the list
        // itself, closes the activity.
        val currentFragment = supportFragmentManager.fragments.lastOrNull()
        if (currentFragment is ScheduleSettingFragment) {
            supportFragmentManager.popBackStack()
            // The list comes back with a new view, out of selection mode.
            editMode = false
            toolbar?.setRightButtonText(R.string.activity_device_center_button_edit)
        } else if (currentFragment is DurationPickerFragment || currentFragment is RepeatDaysFragment || currentFragment is ScheduleMapFragment || currentFragment is SmartSweepScheduleFragment) {
            supportFragmentManager.popBackStack()
            toolbar?.setRightButtonText(R.string.activity_device_button_save)
        } else {
            // Reached from the list screen or when no fragment is attached.
            finish()
        }
    }
    /**
     * Save the schedule
     */
    private fun saveSchedule() {
        // While isSchedulingEnabled is true, the save stops here with the no-permission alert and
        // no request is sent.
        if (viewModel.isSchedulingEnabled) {
            AppHelper.showAlert(this, R.string.activity_random_try_warning_no_operate_permission)
            return
        }

        val schedule = viewModel.selectedSchedule
        // A missing schedule shows an internal-error alert and then leaves the setting screen.
        if (schedule == null) {
            AppHelper.showAlert(this, R.string.warning_internal_error) { _: DialogInterface?, _: Int -> navigateBack() }
            return
        }

        // Marked enabled before the request, so both the create and the update send an enabled
        // schedule.
        schedule.enabled = true

        dialog?.dismiss()
        val loadingDialog = LoadingDialog.Builder(this).build()

        // A schedule with a taskId already exists on the server and is updated; one without a
        // taskId is created.
        val request = if (schedule.taskId != null) {
            // update existing schedule
            viewModel.updateSchedule(schedule)
        } else {
            // create new schedule
            viewModel.createSchedule(schedule)
        }

        // Results are handled on the main thread because both branches show dialogs or change
        // fragments. On success the setting screen is popped back to the list.
        val subscription = request.observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = { error ->
                loadingDialog.dismiss()

                if (error is ApiException) {
                    // ApiExceptions are mapped to a device error, whose error code picks the
                    // message; a null mapping falls to the else branch and shows the network
                    // error.
                    val deviceError = ErrorMapper.instance.toDeviceError(error)
                    when (deviceError?.error) {
                        // These three codes mean the login is unusable, so the login warning is
                        // shown instead of a schedule message.
                        ErrorCode.INVALID_USER_ID,
                        ErrorCode.INVALID_REFRESH_TOKEN,
                        ErrorCode.NO_LOGIN_INFO -> hideLoading()

                        ErrorCode.FORBIDDEN -> {
                            // The trial-expired message is chosen only when isSchedulingEnabled is
                            // true and the device reports it has expired. Every FORBIDDEN path
                            // ends, after the alert, at returnToMainScreen.
                            val messageId = if (viewModel.isSchedulingEnabled) {
                                val device = viewModel.controllerRef?.get()?.getDevice()
                                if (device!!.isExpired()) {
                                    R.string.activity_random_try_warning_trial_expired
                                } else {
                                    R.string.warning_device_owner_revoked_access_permission
                                }
                            } else {
                                R.string.warning_device_owner_revoked_access_permission
                            }
                            AppHelper.showAlert(this, messageId) { _: DialogInterface?, _: Int -> returnToMainScreen() }
                        }

                        ErrorCode.SCHEDULED_TASK_UPDATE_CONFLICT -> AppHelper.showAlert(this, R.string.fragment_schedule_task_warning_update_confliect)

                        ErrorCode.SCHEDULED_TASK_NOT_FOUND -> AppHelper.showAlert(this, R.string.warning_scheduled_task_not_found)

                        else ->
                            if (deviceError != null && deviceError.code >= 500) {
                                // Example: a mapped error with code 503 shows the server error,
                                // while code 404 with an unlisted error shows the network error.
                                AppHelper.showAlert(this, R.string.warning_server_error)
                            } else {
                                AppHelper.showAlert(this, R.string.warning_network_error)
                            }
                    }
                } else if (error is SocketTimeoutException) {
                    // A socket timeout and a refused connection (ConnectException) show the same
                    // timeout message; an unresolved host gets its own message.
                    AppHelper.showAlert(this, R.string.warning_network_timeout)
                } else if (error is UnknownHostException) {
                    AppHelper.showAlert(this, R.string.warning_network_request_failed)
                } else if (error is ConnectException) {
                    AppHelper.showAlert(this, R.string.warning_network_timeout)
                } else {
                    // Any other failure, including non-network exceptions, shows the generic
                    // internal-error alert.
                    AppHelper.showAlert(this, R.string.warning_internal_error)
                }
            }, onSuccess = { _ ->
                loadingDialog.dismiss()
                navigateBack()
            })

        // Kept in disposables so onDestroy cancels the request if the activity closes before it
        // finishes.
        disposables.add(subscription)
    }
}
