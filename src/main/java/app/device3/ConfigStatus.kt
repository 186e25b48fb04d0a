/*
 * Three end states, FINISHED, TIMEOUT and FAILED, carrying no data.
 */
package app.device3

enum class ConfigStatus {
    FINISHED,
    TIMEOUT,
    FAILED
}
