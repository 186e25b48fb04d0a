/*
 * Callbacks for a share flow: confirm, dismiss, retry and cancel.
 */
package app.share

interface ShareListener {
    fun onConfirm()
    fun onDismiss()
    fun onRetry()
    fun onCancel()
}
