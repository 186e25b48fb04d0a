/*
 * Host hooks for an opened settings screen or a denied permission.
 */
package app.devicebind

interface SettingsListener {
    fun onSettingsOpened()
    fun onPermissionDenied()
}
