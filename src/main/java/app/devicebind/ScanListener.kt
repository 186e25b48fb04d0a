/*
 * Scan hooks: one for a finished scan, one for rescan.
 */
package app.devicebind

interface ScanListener {
    fun onScanFinished()
    fun onRescanClicked()
}
