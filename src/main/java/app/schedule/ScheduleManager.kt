/*
 * Manages a device's cleaning schedules through a weakly held DeviceController, which callers must
 * set in controllerRef first; until then, or once it is collected, the flags return false and the
 * operations return a Single that fails with NullPointerException. The upgrade flags compare the
 * device's firmware version with values from AppVersionConfig. List, create, update and delete go
 * through the adapter from getUpdateMode as RxJava Singles, and each write calls syncScheduleTask
 * after it succeeds. List and delete results replace the cached schedules, which
 * hasConflictingSchedule checks selectedSchedule against, so a conflict check needs a fetch first.
 */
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
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

class ScheduleManager : BaseViewModel() {
    var selectedSchedule: ScheduledTaskMoshi?  = null
    var controllerRef: WeakReference<DeviceController>? = null

    private val disposables = CompositeDisposable()
    /**
     * Cached result of the last list fetch; null until refreshSchedules or deleteSchedule emits.
     */
    private var schedules: List<ScheduledTaskMoshi>? = null
        set(value) {
            field = value
        }

    val isRobotReady: Boolean get() {
        val ref = controllerRef?.get() ?: return false
        val state = ref.getDeviceState()
        return state.isDyeingMapEnabled
    }

    fun hasWaterBox(): Boolean {
        val mfg = controllerRef?.get()?.getDevice()?.manufacturerId ?: return false
        val dev = controllerRef?.get()?.getDevice()?.modelId ?: return false
        val registry = DeviceRegistry.instance
        return registry.supportsFeature(RobotCommand.WATER_BOX_2, mfg, dev) ||
               registry.supportsFeature(RobotCommand.WATER_BOX_1, mfg, dev)
    }

    val needsRegionUpgrade: Boolean get() {
        val version = controllerRef?.get()?.getDevice()?.softwareVersion ?: return false
        val state = controllerRef?.get()?.getDeviceState()
        // Prefer the firmware version reported in live state and fall back to the device's
        // softwareVersion.
        val curr = state?.currentFirmwareVersion ?: version
        // A missing config value counts as needing an upgrade, so this returns true even when the
        // device version is known.
        val required = AppVersionConfig.instance.locale ?: return true
        val result = VersionComparator.compare(curr, required)
        // Any comparator result other than ASCENDING, equal versions included, yields true.
        return result !== ComparisonResult.ASCENDING
    }

    val isSchedulingEnabled: Boolean get() {
        val ref = controllerRef?.get() ?: return false
        val device = ref.getDevice()
        val trial = device.isTrial
        return trial == true
    }

    val needsFirmwareUpgrade: Boolean get() {
        val version = controllerRef?.get()?.getDevice()?.softwareVersion ?: return false
        val state = controllerRef?.get()?.getDeviceState()
        val curr = state?.currentFirmwareVersion ?: version
        val required = AppVersionConfig.instance.mapServerUrl ?: return true
        val result = VersionComparator.compare(curr, required)
        return result !== ComparisonResult.ASCENDING
    }

    val needsMapUpgrade: Boolean get() {
        val version = controllerRef?.get()?.getDevice()?.softwareVersion ?: return false
        val state = controllerRef?.get()?.getDeviceState()
        val curr = state?.currentFirmwareVersion ?: version
        val required = AppVersionConfig.instance.locale ?: return true
        val result = VersionComparator.compare(curr, required)
        return result !== ComparisonResult.ASCENDING
    }

    fun refreshSchedules(): Single<List<ScheduledTaskMoshi>> {
        val token = controllerRef?.get()?.getDevice()?.deviceId ?: return Single.error(NullPointerException())
        val ref = controllerRef?.get() ?: return Single.error(NullPointerException())
        val adapter = ref.getUpdateMode()
        // The cache is replaced only when the Single emits, not when this method returns, and a
        // failed fetch leaves the old list in place.
        return adapter.listScheduledTasks(token).map { latest ->
            schedules = latest
            latest
        }
    }

    fun createSchedule(schedule: ScheduledTaskMoshi): Single<ScheduledTaskMoshi> {
        val ref = controllerRef?.get() ?: return Single.error(NullPointerException())
        val token = controllerRef?.get()?.getDevice()?.deviceId ?: return Single.error(NullPointerException())
        val adapter = ref.getUpdateMode()
        return adapter.createScheduledTask(token, schedule)
            .map {
                // The reference is re-read at emission time. If it has been collected, syncScheduleTask
                // is skipped and the created schedule still passes through.
                controllerRef?.get()?.syncScheduleTask()
                it
            }
    }

    fun updateSchedule(schedule: ScheduledTaskMoshi): Single<ScheduledTaskMoshi> {
        val ref = controllerRef?.get() ?: return Single.error(NullPointerException())
        val token = controllerRef?.get()?.getDevice()?.deviceId ?: return Single.error(NullPointerException())
        val id = schedule.taskId ?: return Single.error(NullPointerException())
        val adapter = ref.getUpdateMode()
        // The lambda holds ref strongly, so syncScheduleTask still runs on success even if the
        // weak reference has been cleared since the call.
        return adapter.updateScheduledTask(token, id, schedule)
            .map {
                ref.syncScheduleTask()
                it
            }
    }

    fun deleteSchedule(schedule: ScheduledTaskMoshi): Single<List<ScheduledTaskMoshi>> {
        val ref = controllerRef?.get() ?: return Single.error(NullPointerException())
        val token = controllerRef?.get()?.getDevice()?.deviceId ?: return Single.error(NullPointerException())
        val taskId = schedule.taskId ?: return Single.error(NullPointerException())
        val adapter = ref.getUpdateMode()
        return adapter.deleteScheduledTask(token, taskId)
            .flatMap {
                ref.syncScheduleTask()
                ref.getUpdateMode().listScheduledTasks(token)
            }.map { latest ->
                schedules = latest
                latest
            }
    }

    fun hasConflictingSchedule(): Boolean {
        val schedule = selectedSchedule ?: return false
        val schedules = schedules ?: return false
        return schedules.any {
            // An entry whose non-null taskId matches the selection is the selection itself and is
            // skipped; with selected "a" and cached "a" and "b", only "b" is tested with
            // overlapsWith, while a selection with a null taskId is tested against every entry.
            if (it.taskId != null && it.taskId == schedule.taskId) false else schedule.overlapsWith(it)
        }
    }

    override fun clearDisposables() {
        disposables.dispose()
        disposables.clear()
    }
}
