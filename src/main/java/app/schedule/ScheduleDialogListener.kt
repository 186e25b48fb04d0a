/*
 * Callbacks for confirming a dialog with a schedule and hiding loading.
 */
package app.schedule

import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi

/**
 * @suppress
 */
interface ScheduleDialogListener {

    fun onDialogConfirm(schedule: ScheduledTaskMoshi)

    fun hideLoading()

}
