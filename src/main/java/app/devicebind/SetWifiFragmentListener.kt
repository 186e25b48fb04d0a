package app.devicebind

/**
 * Host of SetWifiFragment: onWifiSubmitted once the credentials went to the presenter, onSkip to
 * go back to the Wi-Fi list.
 */
interface SetWifiFragmentListener {
    fun onWifiSubmitted()
    fun onSkip()
}
