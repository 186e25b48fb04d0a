/*
 * Contract for starting, pausing and stopping playback; implementers define what each step does.
 */
package app.device.config

interface PlaybackControl {
    fun start()
    fun pause()
    fun stop()
}
