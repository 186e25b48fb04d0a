/*
 * Receives the network name the user entered, as a plain string.
 */
package app.devicebind

interface WifiListener {
    fun onSsidEntered(ssid: String)
}
