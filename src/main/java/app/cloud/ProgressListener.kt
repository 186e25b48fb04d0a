package app.cloud

/**
 * Told how far a download has got, as a percentage of the body's length.
 */
fun interface ProgressListener {
    fun onProgress(percent: Int)
}
