/*
 * Callbacks for refresh, cancel, close, progress and loading-state changes.
 */
package app.loadmap.history

interface MapActionCallbacks {
    fun onRefresh()
    fun onCancel()
    fun onProgressChanged(progress: Int)
    fun onClose()
    fun onLoadingChanged(isLoading: Boolean)
}
