/*
 * Holds one scheduled task as exchanged in JSON through Moshi's generated adapter, with its start
 * date kept as an ISO string and its repeat days kept as an Int bit mask. The info field carries a
 * nested JSON document that both the scheduleInfo and smartSweepInfo accessors read, and that both
 * setters overwrite, so only the shape written last is stored. getRepeatDays turns the mask into
 * RepeatType values, which overlapsWith expands to single weekdays before comparing dates and then
 * start times of day. setEnabledAndReschedule and isPending judge one-time tasks against the
 * current clock: the first in UTC and the second in the device time zone.
 */
package com.dorrinia.android.common_models.moshi

import app.schedule.model.CleaningDuration
import app.schedule.model.RepeatType
import app.ui.DateUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * taskId and lastUpdated are read-only and default to null. The other properties are var and are
 * changed in place, such as startDate by setEnabledAndReschedule and info by the two setters.
 */
@JsonClass(generateAdapter = true)
data class ScheduledTaskMoshi (
    @Json(name = "scheduled_task_id")
    val taskId: String? = null,

    @Json(name = "task")
    var task: String,

    @Json(name = "start_date")
    var startDate: String,

    @Json(name = "enabled")
    var enabled: Boolean,

    @Json(name = "repeat")
    var repeat: Int,

    @Json(name = "max_duration_in_minutes")
    var maxDurationMinutes: Int,

    @Json(name = "last_updated")
    val lastUpdated: String? = null,

    @Json(name = "version")
    var version: Int = 0,

    @Json(name = "info")
    var info: String? = null
) {
   /**
    * Builds a new Moshi instance and adapter on every read. A null or empty info gives null, and
    * info that is not well-formed JSON makes fromJson throw rather than return null.
    */
   val scheduleInfo: ScheduleInfo?
        get() {
            val info = this.info ?: return null
            if (info.isEmpty()) {
                return null
            }
            return Moshi.Builder().build().adapter(
                ScheduleInfo::class.java
            ).fromJson(info)
        }

    /**
     * Reads the same info string as scheduleInfo, so which of the two accessors returns meaningful
     * data depends on which setter last wrote the field.
     */
    val smartSweepInfo: ScheduleSmartSweepInfo?
        get() {
            val info = this.info ?: return null
            if (info.isEmpty()) {
                return null
            }

            return Moshi.Builder().build().adapter(
                ScheduleSmartSweepInfo::class.java
            ).fromJson(info)
        }

    /**
     * Replaces info as a whole, so any smart sweep data stored there before is lost.
     */
    fun setScheduleInfo(scheduleInfo: ScheduleInfo) {
        this.info = Moshi.Builder().build().adapter(ScheduleInfo::class.java).toJson(scheduleInfo)
    }

    /**
     * Writes the other shape into the same info field, discarding any ScheduleInfo stored there.
     */
    fun setSmartSweepInfo(smartSweepInfo: ScheduleSmartSweepInfo) {
        this.info = Moshi.Builder().build().adapter(ScheduleSmartSweepInfo::class.java).toJson(smartSweepInfo)
    }

    /**
     * The checks run in order and share their end points, so a value equal to a bound returns the
     * earlier, shorter bucket. For example, a value equal to AN_HOUR.minutes passes the second
     * check and returns AN_HOUR before the third check is reached.
     */
    fun getMaxDuration(): CleaningDuration {
        val maxDuration = maxDurationMinutes

        if(maxDuration in 0..CleaningDuration.HALF_AN_HOUR.minutes) {
            return CleaningDuration.HALF_AN_HOUR
        }

        if(CleaningDuration.HALF_AN_HOUR.minutes <= maxDuration && maxDuration <= CleaningDuration.AN_HOUR.minutes) {
            return CleaningDuration.AN_HOUR
        }

        if(CleaningDuration.AN_HOUR.minutes <= maxDuration && maxDuration <= CleaningDuration.AN_HOUR_AND_A_HALF.minutes) {
            return CleaningDuration.AN_HOUR_AND_A_HALF
        }

        if(CleaningDuration.AN_HOUR_AND_A_HALF.minutes <= maxDuration && maxDuration <= CleaningDuration.TWO_HOURS.minutes) {
            return CleaningDuration.TWO_HOURS
        }

        // Reached by any value that passes none of the range checks above.
        return CleaningDuration.UNLIMITED
    }

    /**
     * enabled is set first, so the flag changes even when the method returns early below.
     * Rescheduling only moves the date and never touches hour or minute, so a moved task keeps its
     * time of day.
     */
    fun setEnabledAndReschedule(enabled: Boolean) {
        this.enabled = enabled

        // Only an enabled one-time task is moved out of the past
        if(!(enabled && this.repeat == RepeatType.NO_REPEAT.value)) {
            return
        }

        // An unparsable startDate leaves the task enabled but with its date unchanged.
        val tempCal =
            DateUtils.parseIsoDate(startDate)?.let { date ->
                Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                    time = date
                }
            } ?: return

        val timeNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // True when the task's hour and minute are at or before the current UTC hour and minute,
        // whatever the date. At 14:30, a task at 14:30 counts as past and a task at 14:31 does
        // not.
        val scheduledTimeInPast = !(timeNow.get(Calendar.HOUR_OF_DAY) < tempCal.get(Calendar.HOUR_OF_DAY)
                || (timeNow.get(Calendar.HOUR_OF_DAY) == tempCal.get(Calendar.HOUR_OF_DAY)
                && timeNow.get(Calendar.MINUTE) < tempCal.get(Calendar.MINUTE)))


        // A task on a later day than today is already in the future and keeps its date.
        val taskDay = tempCal.get(Calendar.YEAR) * 1000 + tempCal.get(Calendar.DAY_OF_YEAR)
        // Multiplying the year by 1000 keeps days in order because day of year never exceeds 366.
        // Day 5 of year Y gives Y*1000+5, which is above every day of year Y-1.
        val today = timeNow.get(Calendar.YEAR) * 1000 + timeNow.get(Calendar.DAY_OF_YEAR)
        if (taskDay > today) {
            return
        }

        // If year of scheduled task is lower then current year move scheduled time to today.
        if (timeNow.get(Calendar.YEAR) > tempCal.get(Calendar.YEAR)) {
            // The year and day of year are aligned so that the steps below start from the
            // current date.
            tempCal[Calendar.YEAR] = timeNow.get(Calendar.YEAR)
            tempCal[Calendar.DAY_OF_YEAR] = timeNow.get(Calendar.DAY_OF_YEAR)
        }

        // If month of scheduled task is lower then current month move scheduled time to current month.
        if ((timeNow.get(Calendar.MONTH) > tempCal.get(Calendar.MONTH))) {
            // Within the same year, an earlier month is moved to the current month and keeps its
            // day of month.
            tempCal[Calendar.MONTH] = timeNow.get(Calendar.MONTH)
        }

        // If day of scheduled task is lower then current day or the time has passed, move scheduled time to the next day.
        if ((timeNow.get(Calendar.DAY_OF_MONTH) > tempCal.get(Calendar.DAY_OF_MONTH)) || scheduledTimeInPast) {
            // DAY_OF_YEAR is set last, so it overrides the month and day set above, and a lenient
            // Calendar rolls a value past the last day into the next year. Example: a task two
            // days ago at 09:00 UTC, with the time now 14:00 UTC, lands on tomorrow at 09:00. A
            // task from an earlier year at 18:00 stays on today at 18:00.
            tempCal[Calendar.DAY_OF_YEAR] = timeNow.get(Calendar.DAY_OF_YEAR) + 1
        }

        // Runs whenever rescheduling was reached, even if no step above changed the date.
        this.startDate = DateUtils.formatIso(tempCal.time)
    }


    /**
     * Checks whether this task and [nextTask] share a day and start within one hour of each other.
     *
     * @param nextTask
     * @return true if tasks are overlapping
     */
    fun overlapsWith(nextTask: ScheduledTaskMoshi): Boolean {
        // If either task is EVERYDAY the masks are OR-ed; otherwise they are AND-ed, keeping only
        // the bits both tasks share. Only a result equal to NO_REPEAT.value leads to the
        // day-by-day check below. Any other result goes straight to the time comparison.
        val repeat = when {
            this.repeat == RepeatType.EVERYDAY.value ||
                    nextTask.repeat == RepeatType.EVERYDAY.value -> this.repeat or nextTask.repeat

            else -> this.repeat and nextTask.repeat
        }

        // The current date in the device time zone. Weekday entries are placed in its week, so two
        // weekdays land on the same date exactly when they are the same weekday.
        val tempCal = Calendar.getInstance()
        // If either start date fails to parse, the tasks are reported as not overlapping.
        val startOneTime = DateUtils.parseIsoDate(startDate)?.let { it } ?: return false
        val endOneTime = DateUtils.parseIsoDate(nextTask.startDate)?.let { it } ?: return false
        // These two calendars are scratch space that the loops below move around. The final time
        // check uses startOneTime and endOneTime, so those moves do not affect it.
        val startOneTimeCalendar = Calendar.getInstance()
        startOneTimeCalendar.time = startOneTime
        val endOneTimeCalendar = Calendar.getInstance()
        endOneTimeCalendar.time = endOneTime
        if (repeat == RepeatType.NO_REPEAT.value) {
            // getRepeatDays returns at most one group value, so at most one of the expansions
            // below applies to each list.
            val startCalendarList = ArrayList(this.getRepeatDays())
            val endCalendarList =
                ArrayList(nextTask.getRepeatDays())

            // Convert groups to single days before comparing them
            if (startCalendarList.contains(RepeatType.WEEKEND)) {
                startCalendarList.remove(RepeatType.WEEKEND)
                startCalendarList.add(RepeatType.SUNDAY)
                startCalendarList.add(RepeatType.SATURDAY)
            }
            if (startCalendarList.contains(RepeatType.WORKDAY)) {
                startCalendarList.remove(RepeatType.WORKDAY)
                startCalendarList.add(RepeatType.MONDAY)
                startCalendarList.add(RepeatType.TUESDAY)
                startCalendarList.add(RepeatType.WEDNESDAY)
                startCalendarList.add(RepeatType.THURSDAY)
                startCalendarList.add(RepeatType.FRIDAY)
            }
            if (startCalendarList.contains(RepeatType.EVERYDAY)) {
                startCalendarList.remove(RepeatType.EVERYDAY)
                startCalendarList.add(RepeatType.SUNDAY)
                startCalendarList.add(RepeatType.MONDAY)
                startCalendarList.add(RepeatType.TUESDAY)
                startCalendarList.add(RepeatType.WEDNESDAY)
                startCalendarList.add(RepeatType.THURSDAY)
                startCalendarList.add(RepeatType.FRIDAY)
                startCalendarList.add(RepeatType.SATURDAY)
            }
            if (endCalendarList.contains(RepeatType.WEEKEND)) {
                endCalendarList.remove(RepeatType.WEEKEND)
                endCalendarList.add(RepeatType.SUNDAY)
                endCalendarList.add(RepeatType.SATURDAY)
            }
            if (endCalendarList.contains(RepeatType.WORKDAY)) {
                endCalendarList.remove(RepeatType.WORKDAY)
                endCalendarList.add(RepeatType.MONDAY)
                endCalendarList.add(RepeatType.TUESDAY)
                endCalendarList.add(RepeatType.WEDNESDAY)
                endCalendarList.add(RepeatType.THURSDAY)
                endCalendarList.add(RepeatType.FRIDAY)
            }
            if (endCalendarList.contains(RepeatType.EVERYDAY)) {
                endCalendarList.remove(RepeatType.EVERYDAY)
                endCalendarList.add(RepeatType.SUNDAY)
                endCalendarList.add(RepeatType.MONDAY)
                endCalendarList.add(RepeatType.TUESDAY)
                endCalendarList.add(RepeatType.WEDNESDAY)
                endCalendarList.add(RepeatType.THURSDAY)
                endCalendarList.add(RepeatType.FRIDAY)
                endCalendarList.add(RepeatType.SATURDAY)
            }
            var overlap = false
            // overlap is set when any pair of entries lands on the same calendar date. Two
            // one-time entries compare their own dates. A one-time entry and a weekday place the
            // weekday in the one-time date's week. Two weekdays are both placed in the current
            // week.
            for (s in startCalendarList) {
                if (s == RepeatType.NO_REPEAT) {
                    for (e in endCalendarList) {
                        if (e == RepeatType.NO_REPEAT) {
                            if (startOneTimeCalendar.get(Calendar.YEAR) == endOneTimeCalendar.get(Calendar.YEAR)
                                && startOneTimeCalendar.get(Calendar.MONTH) == endOneTimeCalendar.get(
                                    Calendar.MONTH
                                )
                                && startOneTimeCalendar.get(Calendar.DAY_OF_MONTH) == endOneTimeCalendar.get(
                                    Calendar.DAY_OF_MONTH
                                )
                            ) {
                                overlap = true
                            }
                            continue
                        }
                        // The other task's weekday is moved into the week of this task's one-time
                        // date, so it matches only when it is that date's weekday.
                        endOneTimeCalendar[Calendar.YEAR] = startOneTimeCalendar.get(Calendar.YEAR)
                        endOneTimeCalendar[Calendar.WEEK_OF_YEAR] =
                            startOneTimeCalendar.get(Calendar.WEEK_OF_YEAR)
                        endOneTimeCalendar[Calendar.DAY_OF_WEEK] = e.calendarDay
                        if (startOneTimeCalendar.get(Calendar.YEAR) == endOneTimeCalendar.get(Calendar.YEAR)
                            && startOneTimeCalendar.get(Calendar.MONTH) == endOneTimeCalendar.get(
                                Calendar.MONTH
                            )
                            && startOneTimeCalendar.get(Calendar.DAY_OF_MONTH) == endOneTimeCalendar.get(
                                Calendar.DAY_OF_MONTH
                            )
                        ) {
                            overlap = true
                        }
                    }
                    continue
                }
                // This task's weekday is placed in the current week before the inner loop compares
                // it with each of the other task's entries.
                startOneTimeCalendar[Calendar.YEAR] = tempCal.get(Calendar.YEAR)
                startOneTimeCalendar[Calendar.WEEK_OF_YEAR] = tempCal.get(Calendar.WEEK_OF_YEAR)
                startOneTimeCalendar[Calendar.DAY_OF_WEEK] = s.calendarDay
                for (e in endCalendarList) {
                    if (e == RepeatType.NO_REPEAT) {
                        // Here the other task is one-time, so this task's weekday is placed in
                        // that task's week instead of the current week.
                        startOneTimeCalendar[Calendar.YEAR] = endOneTimeCalendar.get(Calendar.YEAR)
                        startOneTimeCalendar[Calendar.WEEK_OF_YEAR] =
                            endOneTimeCalendar.get(Calendar.WEEK_OF_YEAR)
                        startOneTimeCalendar[Calendar.DAY_OF_WEEK] = s.calendarDay
                        if (startOneTimeCalendar.get(Calendar.YEAR) == endOneTimeCalendar.get(Calendar.YEAR)
                            && startOneTimeCalendar.get(Calendar.MONTH) == endOneTimeCalendar.get(
                                Calendar.MONTH
                            )
                            && startOneTimeCalendar.get(Calendar.DAY_OF_MONTH) == endOneTimeCalendar.get(
                                Calendar.DAY_OF_MONTH
                            )
                        ) {
                            overlap = true
                        }
                        continue
                    }
                    endOneTimeCalendar[Calendar.YEAR] = tempCal.get(Calendar.YEAR)
                    endOneTimeCalendar[Calendar.WEEK_OF_YEAR] = tempCal.get(Calendar.WEEK_OF_YEAR)
                    endOneTimeCalendar[Calendar.DAY_OF_WEEK] = e.calendarDay
                    if (startOneTimeCalendar.get(Calendar.YEAR) == endOneTimeCalendar.get(Calendar.YEAR)
                        && startOneTimeCalendar.get(Calendar.MONTH) == endOneTimeCalendar.get(
                            Calendar.MONTH
                        )
                        && startOneTimeCalendar.get(Calendar.DAY_OF_MONTH) == endOneTimeCalendar.get(
                            Calendar.DAY_OF_MONTH
                        )
                    ) {
                        overlap = true
                    }
                }
            }

            // Tasks without a common day cannot overlap
            if (!overlap) {
                return false
            }
        }

        // Compare only the time of day of both start dates
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        // Formatting to HH:mm:ss and parsing back drops the date and leaves both values on the
        // same reference day in the default time zone, so only time of day is compared.
        val firstDate = sdf.format(startOneTime)
        val secondDate = sdf.format(endOneTime)
        val date1 = sdf.parse(firstDate) ?: return false
        // The comparison does not wrap at midnight. 23:30 and 00:10 are 23 h 20 min apart and do
        // not overlap, while 09:00 and 10:00 are exactly 3600000 ms apart and do.
        val date2 = sdf.parse(secondDate) ?: return false

        // Overlapping if the start times are at most one hour apart
        return Math.abs(date1.time - date2.time) <= 3600000L
    }

    /**
     * A repeating task always counts as pending. A one-time task is pending only if its start,
     * read in the device time zone, is later than the current minute, and an unparsable date gives
     * false.
     */
    fun isPending(): Boolean {
        if (repeat != RepeatType.NO_REPEAT.value) {
            return true
        }

        val date1 = Calendar.getInstance()

        val startOneTime = DateUtils.parseIsoDate(startDate)?.let { it } ?: return false

        val date2 = Calendar.getInstance()
        date2.time = startOneTime

        // The fields are compared from year down to minute, and each level decides as soon as the
        // two values differ.
        if (date2[Calendar.YEAR] < date1[Calendar.YEAR]) {
            return false
        } else if (date2[Calendar.YEAR] > date1[Calendar.YEAR]) {
            return true
        }

        if (date2[Calendar.DAY_OF_YEAR] < date1[Calendar.DAY_OF_YEAR]) {
            return false
        } else if (date2[Calendar.DAY_OF_YEAR] > date1[Calendar.DAY_OF_YEAR]) {
            return true
        }

        if (date2[Calendar.HOUR_OF_DAY] < date1[Calendar.HOUR_OF_DAY]) {
            return false
        }

        // The same hour needs a later minute: at 10:15, a task at 10:15 is not pending and one at
        // 10:16 is. A later hour is pending whatever its minute.
        return (date2[Calendar.HOUR_OF_DAY] != date1[Calendar.HOUR_OF_DAY] || date2[Calendar.MINUTE] > date1[Calendar.MINUTE])
    }

    /**
     * Values exactly equal to NO_REPEAT or to one of the three groups return a one-element list.
     * Otherwise each weekday bit set in repeat adds that day, from Sunday to Saturday, and a value
     * with none of these bits gives an empty list.
     */
    fun getRepeatDays(): List<RepeatType> {
        val types = ArrayList<RepeatType>()

        // No repeat is a special case, no other day is active
        if (repeat == RepeatType.NO_REPEAT.value) {
            types.add(RepeatType.NO_REPEAT)
            return types
        }

        // Everyday is a special case and only type is active
        if (repeat == RepeatType.EVERYDAY.value) {
            types.add(RepeatType.EVERYDAY)
            return types
        }

        // Weekend is a special case and only type is active
        if (repeat == RepeatType.WEEKEND.value) {
            types.add(RepeatType.WEEKEND)
            return types
        }

        // Workday is a special case and only type is active
        if (repeat == RepeatType.WORKDAY.value) {
            types.add(RepeatType.WORKDAY)
            return types
        }

        // Add single day types
        if (repeat and RepeatType.SUNDAY.value == RepeatType.SUNDAY.value) {
            types.add(RepeatType.SUNDAY)
        }
        if (repeat and RepeatType.MONDAY.value == RepeatType.MONDAY.value) {
            types.add(RepeatType.MONDAY)
        }
        if (repeat and RepeatType.TUESDAY.value == RepeatType.TUESDAY.value) {
            types.add(RepeatType.TUESDAY)
        }
        if (repeat and RepeatType.WEDNESDAY.value == RepeatType.WEDNESDAY.value) {
            types.add(RepeatType.WEDNESDAY)
        }
        if (repeat and RepeatType.THURSDAY.value == RepeatType.THURSDAY.value) {
            types.add(RepeatType.THURSDAY)
        }
        if (repeat and RepeatType.FRIDAY.value == RepeatType.FRIDAY.value) {
            types.add(RepeatType.FRIDAY)
        }
        if (repeat and RepeatType.SATURDAY.value == RepeatType.SATURDAY.value) {
            types.add(RepeatType.SATURDAY)
        }
        return types
    }
}
