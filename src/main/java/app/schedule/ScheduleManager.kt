package app.schedule

import app.activity.BaseViewModel
import app.device3.DeviceController
import app.device3.DeviceRegistry
import app.device3.RobotCommand
import app.device3.getUpdateMode
import app.version.VersionComparator
import alexa.AppVersionConfig
import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import com.dorrinia.android.common_models.utils.ComparisonResult
import j5.n_2
import m5.a_2
import java.lang.ref.WeakReference

/**
 * Every device call reads the controller through a weak reference. If the controller or its device
 * id is missing, the call returns a failed stream with NullPointerException instead of sending a
 * request.
 */
class ScheduleManager : BaseViewModel() {
    var selectedSchedule: ScheduledTaskMoshi?  = null
    var controllerRef: WeakReference<DeviceController>? = null

    private val disposables = a_2()
    private var schedules: List<ScheduledTaskMoshi>? = null
        set(value) {
            field = value
        }

    fun isRobotReady(): Boolean {
        val ref = controllerRef?.get() ?: return false
        val state = ref.deviceState
        return state.isDyeingMapEnabled
    }

    fun hasWaterBox(): Boolean {
        // Both manufacturer and model id are required. Either water box variant counts as support.
        val mfg = controllerRef?.get()?.device?.manufacturerId ?: return false
        val dev = controllerRef?.get()?.device?.modelId ?: return false
        val registry = DeviceRegistry.getInstance()
        return registry.supportsFeature(RobotCommand.WATER_BOX_2, mfg, dev) ||
               registry.supportsFeature(RobotCommand.WATER_BOX_1, mfg, dev)
    }

    /**
     * Prefers the firmware version reported in device state over the device's software version.
     * Returns false with no device, and true when no required version is configured.
     */
    fun needsRegionUpgrade(): Boolean {
        val version = controllerRef?.get()?.device?.softwareVersion ?: return false
        val state = controllerRef?.get()?.deviceState
        val curr = state?.currentFirmwareVersion ?: version
        val required = AppVersionConfig.lazyInstance.locale ?: return true
        val result = VersionComparator.compare(curr, required)
        // Any comparison result other than ASCENDING counts as needing the upgrade.
        return result !== ComparisonResult.ASCENDING
    }

    fun isSchedulingEnabled(): Boolean {
        val ref = controllerRef?.get() ?: return false
        val device = ref.device ?: return false
        val trial = device.isTrial
        // A null isTrial counts as false.
        return trial == true
    }

    fun needsFirmwareUpgrade(): Boolean {
        val version = controllerRef?.get()?.device?.softwareVersion ?: return false
        val state = controllerRef?.get()?.deviceState
        val curr = state?.currentFirmwareVersion ?: version
        val required = AppVersionConfig.lazyInstance.mapServerUrl ?: return true
        val result = VersionComparator.compare(curr, required)
        return result !== ComparisonResult.ASCENDING
    }

    fun needsMapUpgrade(): Boolean {
        val version = controllerRef?.get()?.device?.softwareVersion ?: return false
        val state = controllerRef?.get()?.deviceState
        val curr = state?.currentFirmwareVersion ?: version
        val required = AppVersionConfig.lazyInstance.locale ?: return true
        val result = VersionComparator.compare(curr, required)
        return result !== ComparisonResult.ASCENDING
    }

    fun refreshSchedules(): n_2<List<ScheduledTaskMoshi>> {
        val token = controllerRef?.get()?.device?.deviceId ?: return n_2.g(NullPointerException())
        val ref = controllerRef?.get() ?: return n_2.g(NullPointerException())
        val adapter = ref.getUpdateMode()
        // The cache is only replaced when the request emits, so hasConflictingSchedule sees the
        // last successful fetch.
        return adapter.getSchedules(token).m { latest ->
            schedules = latest
            latest
        }
    }

    fun createSchedule(schedule: ScheduledTaskMoshi): n_2<ScheduledTaskMoshi> {
        val ref = controllerRef?.get() ?: return n_2.g(NullPointerException())
        val token = controllerRef?.get()?.device?.deviceId ?: return n_2.g(NullPointerException())
        val adapter = ref.getUpdateMode()
        return adapter.createSchedule(token, schedule)
            .m {
                // The reference is re-read at emission time. If it has been collected, resumeSweep
                // is skipped and the created schedule still passes through.
                controllerRef?.get()?.resumeSweep()
                it
            }
    }

    fun updateSchedule(schedule: ScheduledTaskMoshi): n_2<ScheduledTaskMoshi> {
        val ref = controllerRef?.get() ?: return n_2.g(NullPointerException())
        val token = controllerRef?.get()?.device?.deviceId ?: return n_2.g(NullPointerException())
        // A schedule without a taskId fails here before any request is made.
        val id = schedule.taskId ?: return n_2.g(NullPointerException())
        val adapter = ref.getUpdateMode()
        return adapter.updateSchedule(token, id, schedule)
            .m {
                ref.resumeSweep()
                it
            }
    }

    fun deleteSchedule(schedule: ScheduledTaskMoshi): n_2<List<ScheduledTaskMoshi>> {
        val ref = controllerRef?.get() ?: return n_2.g(NullPointerException())
        val token = controllerRef?.get()?.device?.deviceId ?: return n_2.g(NullPointerException())
        val taskId = schedule.taskId ?: return n_2.g(NullPointerException())
        val adapter = ref.getUpdateMode()
        // The list re-fetch starts only after the delete succeeds, and its result replaces the
        // cache.
        return adapter.deleteSchedule(token, taskId)
            .i {
                ref.resumeSweep()
                ref.getUpdateMode().getSchedules(token)
            }.m { latest ->
                schedules = latest
                latest
            }
    }

    /**
     * Returns false when nothing is selected or no list has been fetched yet.
     */
    fun hasConflictingSchedule(): Boolean {
        val schedule = selectedSchedule ?: return false
        val schedules = schedules ?: return false
        return schedules.any {
            // An entry with the same non-null taskId is skipped so a schedule being edited does
            // not conflict with itself. A selection with a null taskId is compared against every
            // entry.
            if (it.taskId != null && it.taskId == schedule.taskId) false else schedule.overlapsWith(it)
        }
    }

    override fun clearDisposables() {
        disposables.d()
        disposables.g()
    }
}
