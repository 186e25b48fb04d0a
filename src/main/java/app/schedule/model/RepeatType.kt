package app.schedule.model

import java.util.Calendar

/**
 * The repeat field of a scheduled task: a bit per weekday (Sunday is bit 0), or one of the groups
 * EVERYDAY, WEEKEND and WORKDAY, or NO_REPEAT for a single run. [calendarDay] is the
 * Calendar.DAY_OF_WEEK of a single weekday, 0 for the others.
 */
enum class RepeatType(val value: Int, val calendarDay: Int) {
    NO_REPEAT(0, 0),
    SUNDAY(1, Calendar.SUNDAY),
    MONDAY(1 shl 1, Calendar.MONDAY),
    TUESDAY(1 shl 2, Calendar.TUESDAY),
    WEDNESDAY(1 shl 3, Calendar.WEDNESDAY),
    THURSDAY(1 shl 4, Calendar.THURSDAY),
    FRIDAY(1 shl 5, Calendar.FRIDAY),
    SATURDAY(1 shl 6, Calendar.SATURDAY),
    // Sunday and Saturday
    WEEKEND(0b1000001, 0),
    // Monday to Friday
    WORKDAY(0b0111110, 0),
    EVERYDAY(0b1111111, 0);

    // The repeat-days editor reads the bit mask under this name.
    val code: Int get() = value
}
