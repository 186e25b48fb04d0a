/*
 * Callbacks for click, toggle and delete actions on a single schedule, each receiving that
 * schedule.
 */
package app.schedule

import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi

/**
 * @suppress
 */
interface ScheduleListener {

    fun onScheduleClick(schedule: ScheduledTaskMoshi)

    fun onScheduleToggle(schedule: ScheduledTaskMoshi)

    fun onScheduleDelete(schedule: ScheduledTaskMoshi)

}
