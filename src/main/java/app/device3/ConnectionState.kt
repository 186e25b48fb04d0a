/*
 * Phases of RebootController; start dispatches on the current one.
 */
package app.device3

enum class ConnectionState {
    PREPARING, REBOOTING
}
