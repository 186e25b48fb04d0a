package app.ui.voices

/**
 * Listener interface to be implemented by fragment's host activities.
 */
interface VoiceChangingInteraction {
    /**
     * The fragment's host activity implements this and receives the result alert's dismissal.
     */
    fun onCancelConfirmed()
}
