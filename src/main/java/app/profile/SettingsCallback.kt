/*
 * Declares four callbacks an implementer receives, one of which carries a boolean flag.
 */
package app.profile

interface SettingsCallback {
    fun onReset()
    fun onUnreadChanged(isNotEmpty:Boolean)
    fun onAuthFailed()
    fun onRetry()
}
