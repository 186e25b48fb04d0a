/*
 * Callbacks for the voice update flow: requests for progress and success, and a timeout.
 */
package app.device3

interface DeviceStateListener {
  fun requestVoiceProcess()

  fun requestVoiceUpgradeSuccess()

  fun onSpeechUpdateTimeout()
}
