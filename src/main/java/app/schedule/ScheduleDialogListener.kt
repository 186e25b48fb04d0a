package app.schedule

import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi

/**
 * @suppress
 */
interface ScheduleDialogListener {

    /**
     * The confirmed schedule may be null.
     */
    fun onDialogConfirm(schedule: ScheduledTaskMoshi?)

    fun hideLoading()

}
