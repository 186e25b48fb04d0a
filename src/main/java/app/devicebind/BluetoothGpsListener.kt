/*
 * Told once Bluetooth and location are both found switched on.
 */
package app.devicebind

interface BluetoothGpsListener {
    fun onBluetoothGpsReady()
}
