package app.devicebind

/**
 * Host of SelectWifiFragment. The ssid is empty when the user picks "other network".
 */
interface ISelectWifiFragmentListener {
    fun onWifiSelected(ssid: String?)
}
