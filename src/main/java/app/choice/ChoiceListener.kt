/*
 * Callback for the dialog's confirm, with a chosen index or null, and for cancel.
 */
package app.choice

interface ChoiceListener {
    fun onConfirm(selectedValue : Int?)
    fun onCancel()
}
