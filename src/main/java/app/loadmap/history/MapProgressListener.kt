/*
 * Callbacks for pose updates, by integer map id, and progress changes.
 */
package app.loadmap.history

interface MapProgressListener {
    fun onPoseUpdated(mapId: Int)
    fun onProgressChanged(progress: Int)
}
