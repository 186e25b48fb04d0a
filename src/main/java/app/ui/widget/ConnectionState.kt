/*
 * Three connection states: online, connecting and offline, declared in that order.
 */
package app.ui.widget

enum class ConnectionState {
    ONLINE, CONNECTING, OFFLINE
}
