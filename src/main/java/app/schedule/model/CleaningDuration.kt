/*
 * Offers fixed cleaning lengths, each carrying its length in minutes.
 */
package app.schedule.model

// 半小时，一小时，一小时半，两小时，不限
enum class CleaningDuration(val minutes: Int) {
    HALF_AN_HOUR(30),
    AN_HOUR(60),
    AN_HOUR_AND_A_HALF(90),
    TWO_HOURS(120),
    /**
     * UNLIMITED still carries a finite value of 360 minutes.
     */
    UNLIMITED(360)
}
