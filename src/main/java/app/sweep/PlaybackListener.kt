/*
 * Callbacks that report a playback's finish, stop and progress.
 */
package app.sweep

interface PlaybackListener {
    fun onFinished()
    fun onStopped()
    fun onProgress(progress: Int)
}
