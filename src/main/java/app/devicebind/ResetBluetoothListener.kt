/*
 * Called by the reset screen when the user taps its button.
 */
package app.devicebind

interface ResetBluetoothListener {
    fun onResetBluetoothClicked()
}
