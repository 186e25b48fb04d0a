/*
 * Callbacks for a Bluetooth scan: one for each device found, then one when scanning stops.
 */
package app.device3

import android.bluetooth.BluetoothDevice

interface BluetoothListener {
  fun onDeviceFound(device: BluetoothDevice)

  fun onScanStopped()
}
