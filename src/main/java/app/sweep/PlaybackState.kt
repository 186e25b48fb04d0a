/*
 * The states a playback can be in: playing, stopped or paused.
 */
package app.sweep

internal enum class PlaybackState {
    Playing,
    Stopped,
    Paused
}
