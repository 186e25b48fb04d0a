/*
 * Defines four outcome constants, with no fields or behavior of their own.
 */
package app.device3

enum class TaskOutcome
{
    FINISHED,
    TIMEOUT,
    ERROR,
    FAILED
}
