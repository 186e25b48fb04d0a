package util

import app.ui.DateUtils
import java.util.Calendar

/**
 * Orders scheduled tasks by their ISO start dates. A date that does not parse sorts first.
 */
object CommonScheduleUtils {

    /** Repeating tasks run every week, so only their local time of day is compared. */
    fun compareWeekly(startDate1: String, startDate2: String): Int =
        compareValues(minuteOfDay(startDate1), minuteOfDay(startDate2))

    /** One-time tasks are compared by their full start date and time. */
    fun compareOneTime(startDate1: String, startDate2: String): Int =
        compareValues(DateUtils.parseIsoDate(startDate1), DateUtils.parseIsoDate(startDate2))

    private fun minuteOfDay(startDate: String): Int? {
        val date = DateUtils.parseIsoDate(startDate) ?: return null
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }
}
