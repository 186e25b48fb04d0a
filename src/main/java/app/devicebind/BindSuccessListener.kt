/*
 * Called by the success screen when the user taps next.
 */
package app.devicebind

interface BindSuccessListener {
    fun onNextClicked()
}
