/*
 * Maps each cleaning mode to the lowercase string value it carries.
 */
package app.schedule.model

enum class CleaningMode(val value: String) {
    SWEEP("sweep"),
    REGION("region"),
    SMART("smart")
}
