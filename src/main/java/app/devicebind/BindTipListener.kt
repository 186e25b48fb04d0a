/*
 * Called by the tip screen when the user taps next.
 */
package app.devicebind

interface BindTipListener {
    fun onNextClicked()
}
