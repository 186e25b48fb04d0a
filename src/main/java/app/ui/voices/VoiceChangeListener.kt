/*
 * Both callbacks have empty defaults, so implementers override only those they need.
 */
package app.ui.voices

import app.device3.ConfigStatus

interface VoiceChangeListener {
    fun onChangeResult(result: ConfigStatus) { }
    fun onVolumeChanged(volume: Int) { }
}
