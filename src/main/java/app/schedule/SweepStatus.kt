package app.schedule

/**
 * Tells how many of a schedule's rooms are in the adapter's current room list.
 */
enum class SweepStatus {
    /**
     * All of them, or there is nothing to check.
     */
    FINE,
    /**
     * Only some of them.
     */
    WARNING,
    /**
     * None of them.
     */
    ERROR
}
