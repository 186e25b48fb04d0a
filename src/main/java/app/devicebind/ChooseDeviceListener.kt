/*
 * Host hooks for picking a scanned device or asking to rescan.
 */
package app.devicebind

interface ChooseDeviceListener {
    fun onDeviceChosen()
    fun onRescanClicked()
}
