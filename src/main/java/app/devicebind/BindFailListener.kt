/*
 * Lets the failure screen ask its host activity to retry binding.
 */
package app.devicebind

interface BindFailListener {
    fun onRetryClicked()
}
