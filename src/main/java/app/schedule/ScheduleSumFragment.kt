/*
 * Shows a device's scheduled cleaning tasks in a list, where the user can add new tasks and act on
 * existing rows. On each start it reads the region and smart-area ids from the device state held
 * by the activity-scoped ScheduleManager, then reloads the schedule list and hands it to
 * ScheduleAdapter. Adapter row events come back through ScheduleListener: toggles and new tasks go
 * to the host activity's onDialogConfirm, while the other two row events call the manager directly
 * and push the result into the adapter. The three manager calls all deliver on the main thread and
 * are kept in one CompositeDisposable that onDestroy disposes, and their failures are turned into
 * alert strings by nearly the same chain of checks.
 */
package app.schedule

import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.error.ErrorCode
import app.schedule.model.CleaningDuration
import app.schedule.model.CleaningMode
import app.schedule.model.RepeatType
import app.settings.account.DividerItemDecoration
import app.ui.AppHelper
import app.ui.DateUtils
import app.ui.binding.ScheduleSumBinding
import app.ui.widget.LoadingDialog
import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import com.dorrinia.android.robohome.views.settings.schedule.ScheduleSweepActivity
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.error.ApiException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * Acts as listener for adapter row events and for the add button, so one instance serves both the
 * view layer and the adapter.
 */
class ScheduleSumFragment : Fragment(), ScheduleListener, View.OnClickListener {

    /**
     * View references are nullable because onDestroyView clears them while the fragment itself may
     * live on.
     */
    private var recyclerView: RecyclerView? = null
    private var button: Button? = null
    private var progressDialog: LoadingDialog? = null

    private var adapter: ScheduleAdapter? = null
    /**
     * Set in onAttach from the activity's ViewModelProvider, so it is the same ScheduleManager
     * instance the host activity and its other fragments get.
     */
    private lateinit var viewModel: ScheduleManager
    /**
     * Set in onAttach, so onAttach must run before onStart, onClick or any row callback reads it;
     * the weak reference means each get() may return null, and callers then skip the action
     * silently.
     */
    private lateinit var listener: WeakReference<ScheduleDialogListener>

    /**
     * Holds every subscription started here; it is only disposed in onDestroy, so requests started
     * in onStart keep running across onStop.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ScheduleSumBinding.inflate(inflater, container, false)
        recyclerView = binding.recyclerSchedule
        button = binding.buttonAddNewSchedule
        button?.setOnClickListener(this)
        recyclerView?.also {
            it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            // The adapter gets the fragment as a weak ScheduleListener, which is how row toggles,
            // clicks and deletes reach the three override methods below.
            adapter = ScheduleAdapter(WeakReference(this))
            it.adapter = adapter
            it.addItemDecoration(DividerItemDecoration())
        }

        return binding.rootView
    }

    /**
     * Runs on every start, so returning to this screen always refetches the schedule list rather
     * than reusing the adapter's current rows.
     */
    override fun onStart() {
        super.onStart()

        // Region ids without a value are skipped, so regions with ids [3, null, 5] give [3, 5]; if
        // the controller, device state or region list is null the adapter is not told anything.
        this.viewModel.controllerRef?.get()?.getDeviceState()?.regions?.also { regions ->
            val selectedRegions = mutableListOf<Int>()
            regions.forEach {
                it.id?.apply { selectedRegions.add(this) }
            }
            this.adapter?.setSelectedRegions(selectedRegions)
        }

        // Smart-area ids are copied as they are, so an empty data list still calls
        // setSelectedSmartSweeps with an empty list.
        this.viewModel.controllerRef?.get()?.getDeviceState()?.smartAreaProperty?.data?.also { smartAreas ->
            val smartSweeps = mutableListOf<Int>()
            smartAreas.forEach { smartSweeps.add(it.id) }
            this.adapter?.setSelectedSmartSweeps(smartSweeps)
        }

        // Any dialog left from an earlier start is dismissed first, so starting twice never leaves
        // two loading dialogs on screen.
        this.progressDialog?.dismiss()
        val progressDialog = LoadingDialog.Builder(requireContext()).build()
        this.progressDialog = progressDialog
        val disposable = this.viewModel.refreshSchedules()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                progressDialog.dismiss()
                this.adapter?.setSchedules(it)
            }, { error ->
                progressDialog.dismiss()
                // Checks run in a fixed order: login errors first, then FORBIDDEN, then any mapped
                // code of 500 or above; an ApiException that maps to null or to any other code
                // falls through to the generic network warning.
                if (error is ApiException) {
                    val deviceError = ErrorMapper.instance.toDeviceError(error)
                    // For these three login errors no alert is shown here; the host is only asked
                    // to hide its loading state.
                    if (deviceError?.error == ErrorCode.INVALID_USER_ID || deviceError?.error == ErrorCode.INVALID_REFRESH_TOKEN || deviceError?.error == ErrorCode.NO_LOGIN_INFO) {
                        this.listener.get()?.hideLoading()
                    } else if (deviceError?.error == ErrorCode.FORBIDDEN) {
                        // With scheduling enabled and an expired device, the trial-expired text is
                        // shown; in every other FORBIDDEN case the access-revoked text is used.
                        val msgRef = if (this.viewModel.isSchedulingEnabled) {
                            val expiredTrial = this.viewModel.controllerRef?.get()?.getDevice()!!.isExpired()
                            if (expiredTrial) R.string.activity_random_try_warning_trial_expired else R.string.warning_device_owner_revoked_access_permission
                        } else {
                            R.string.warning_device_owner_revoked_access_permission
                        }
                        // show alert, then back
                        AppHelper.showAlert(requireContext(), msgRef) { _, _ ->
                            ((this.listener.get() as? ScheduleSweepActivity)?.run { this.returnToMainScreen() })
                        }
                    } else if (deviceError != null && deviceError.code >= 500) {
                        // For example a mapped code of 503 lands here, while 404 reaches the
                        // network-error branch below.
                        AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_server_error)
                    } else {
                        AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_error)
                    }
                } else if (error is SocketTimeoutException) {
                    // SocketTimeoutException and ConnectException share the same timeout message;
                    // only UnknownHostException gets the request-failed text.
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_timeout)
                } else if (error is UnknownHostException) {
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_request_failed)
                } else if (error is ConnectException) {
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_timeout)
                } else {
                    // Any error that is not one of these four exception types, including runtime
                    // errors thrown inside the success path, ends here.
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_internal_error)
                }
            })

        this.disposables.add(disposable)
    }

    /**
     * Redraws every row with notifyDataSetChanged because the editable flag changes how all rows
     * look, not one item.
     */
    fun setSelectionMode(editable: Boolean) {
        this.adapter?.apply {
            this.setEditable(editable)
            this.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Using requireActivity as the owner shares this manager's state with the activity instead
        // of scoping it to the fragment.
        this.viewModel = ViewModelProvider(requireActivity()).get(ScheduleManager::class.java)
        try {
            // A host that does not implement ScheduleDialogListener fails here with a
            // RuntimeException, so the fragment cannot be attached to any other activity.
            this.listener = WeakReference(requireActivity() as ScheduleDialogListener)
        } catch (e: ClassCastException) {
            throw RuntimeException("Activity must implement IScheduleSumFragmentInteraction.")
        }
    }

    /**
     * Only the add button is handled; clicks from any other view do nothing.
     */
    override fun onClick(view: View?) {
        if (view == this.button) {
            // Calendar is lenient by default, so at 23:15 setting the hour to 24 rolls to 00:15
            // the next day; minutes and seconds are kept from the current time.
            val defaultDate = Calendar.getInstance().apply {
                this.set(Calendar.HOUR_OF_DAY, this.get(Calendar.HOUR_OF_DAY) + 1)
            }
            // The new task is not saved here; it is handed to the host through onDialogConfirm as
            // a one-time, unlimited-length sweep.
            val newScheduleTask = ScheduledTaskMoshi(
                task = CleaningMode.SWEEP.value,
                startDate = DateUtils.formatIso(defaultDate.time),
                enabled = true,
                repeat = RepeatType.NO_REPEAT.value,
                maxDurationMinutes = CleaningDuration.UNLIMITED.minutes
            )
            // If the activity has already been collected, the new task is dropped without
            // feedback.
            this.listener.get()?.apply {
                onDialogConfirm(newScheduleTask)
            }
        }
    }

    /**
     * After dispose the composite disposes anything added later, so no subscription can outlive
     * the fragment.
     */
    override fun onDestroy() {
        this.disposables.dispose()
        this.disposables.clear()
        super.onDestroy()
    }

    /**
     * The adapter and the disposables are not cleared here, so results that arrive after the view
     * is gone still update the adapter.
     */
    override fun onDestroyView() {
        this.progressDialog?.dismiss()
        this.progressDialog = null
        this.recyclerView = null
        this.button = null
        super.onDestroyView()
    }

    /**
     * The fragment does not change the list itself; the host decides what to do with the toggled
     * schedule.
     */
    override fun onScheduleToggle(schedule: ScheduledTaskMoshi) {
        this.listener.get()?.apply {
            this.onDialogConfirm(schedule)
        }
    }

    /**
     * When isSchedulingEnabled is true this row action is refused with a permission alert and no
     * request is made.
     */
    override fun onScheduleClick(schedule: ScheduledTaskMoshi) {
        if (this.viewModel.isSchedulingEnabled) {
            AppHelper.showAlert(this.requireContext(), R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        this.progressDialog?.dismiss()
        val progressDialog = LoadingDialog.Builder(this.requireContext()).build()

        // On success the manager returns the full list, which replaces all adapter rows through
        // setSchedules.
        val disposable = this.viewModel.deleteSchedule(schedule)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                progressDialog.dismiss()
                this.adapter?.setSchedules(it)

            }, { error ->
                progressDialog.dismiss()
                // Same error chain as in onStart, with no extra task-specific codes.
                if (error is ApiException) {
                    val deviceError = ErrorMapper.instance.toDeviceError(error)
                    if (deviceError?.error == ErrorCode.INVALID_USER_ID || deviceError?.error == ErrorCode.INVALID_REFRESH_TOKEN || deviceError?.error == ErrorCode.NO_LOGIN_INFO) {
                        this.listener.get()?.hideLoading()
                    } else if (deviceError?.error == ErrorCode.FORBIDDEN) {
                        val msgRef = if (this.viewModel.isSchedulingEnabled) {
                            val expiredTrial = this.viewModel.controllerRef?.get()?.getDevice()!!.isExpired()
                            if (expiredTrial) R.string.activity_random_try_warning_trial_expired else R.string.warning_device_owner_revoked_access_permission
                        } else {
                            R.string.warning_device_owner_revoked_access_permission
                        }
                        // show alert, then back
                        AppHelper.showAlert(requireContext(), msgRef) { _, _ ->
                            ((this.listener.get() as? ScheduleSweepActivity)?.run { this.returnToMainScreen() })
                        }
                    } else if (deviceError != null && deviceError.code >= 500) {
                        AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_server_error)
                    } else {
                        AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_error)
                    }
                } else if (error is SocketTimeoutException) {
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_timeout)
                } else if (error is UnknownHostException) {
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_request_failed)
                } else if (error is ConnectException) {
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_timeout)
                } else {
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_internal_error)
                }
            })

        this.disposables.add(disposable)
    }

    /**
     * Follows the same isSchedulingEnabled guard as onScheduleClick before sending any request.
     */
    override fun onScheduleDelete(schedule: ScheduledTaskMoshi) {
        if (this.viewModel.isSchedulingEnabled) {
            AppHelper.showAlert(this.requireContext(), R.string.activity_random_try_warning_no_operate_permission)
            return
        }
        this.progressDialog?.dismiss()
        val progressDialog = LoadingDialog.Builder(this.requireContext()).build()

        // Unlike the other two calls, this one returns a single schedule, which the adapter merges
        // in place through updateSchedule.
        val disposable = this.viewModel.updateSchedule(schedule)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                progressDialog.dismiss()
                this.adapter?.updateSchedule(it)
            }, { error ->
                progressDialog.dismiss()
                // On any failure all rows are redrawn from the adapter's current data before the
                // alert is shown.
                this.adapter?.notifyDataSetChanged()
                if (error is ApiException) {
                    val deviceError = ErrorMapper.instance.toDeviceError(error)
                    if (deviceError?.error == ErrorCode.INVALID_USER_ID || deviceError?.error == ErrorCode.INVALID_REFRESH_TOKEN || deviceError?.error == ErrorCode.NO_LOGIN_INFO) {
                        this.listener.get()?.hideLoading()
                    } else if (deviceError?.error == ErrorCode.FORBIDDEN) {
                        val msgRef = if (this.viewModel.isSchedulingEnabled) {
                            val expiredTrial = this.viewModel.controllerRef?.get()?.getDevice()!!.isExpired()
                            if (expiredTrial) R.string.activity_random_try_warning_trial_expired else R.string.warning_device_owner_revoked_access_permission
                        } else {
                            R.string.warning_device_owner_revoked_access_permission
                        }
                        // show alert, then back
                        AppHelper.showAlert(requireContext(), msgRef) { _, _ ->
                            ((this.listener.get() as? ScheduleSweepActivity)?.run { this.returnToMainScreen() })
                        }
                    } else if (deviceError?.error == ErrorCode.SCHEDULED_TASK_UPDATE_CONFLICT) {
                        // This chain adds two task-specific codes, conflict and not found, ahead
                        // of the server-error check.
                        AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.fragment_schedule_task_warning_update_confliect)
                    } else if (deviceError?.error == ErrorCode.SCHEDULED_TASK_NOT_FOUND) {
                        AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_scheduled_task_not_found)
                    } else if (deviceError != null && deviceError.code >= 500) {
                        AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_server_error)
                    } else {
                        AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_error)
                    }
                } else if (error is SocketTimeoutException) {
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_timeout)
                } else if (error is UnknownHostException) {
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_request_failed)
                } else if (error is ConnectException) {
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_network_timeout)
                } else {
                    AppHelper.showAlert(this@ScheduleSumFragment.requireContext(), R.string.warning_internal_error)
                }
            })

        this.disposables.add(disposable)
    }
}
