/*
 * Contract for a single no-argument refresh notification.
 */
package app.ui.voices

interface RefreshListener {
    fun onRefresh()
}
