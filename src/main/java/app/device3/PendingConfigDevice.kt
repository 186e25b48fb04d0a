/*
 * Wraps a Bluetooth device with identity fields that start null and can be filled in later;
 * equality compares all ten constructor fields.
 */
package app.device3

import android.bluetooth.BluetoothDevice
import java.util.UUID

data class PendingConfigDevice(
        val bluetooth: BluetoothDevice,
        var manufacturerId: Int? = null,
        var modelId: Int? = null,
        var manufacturerName: String? = null,
        var modelName: String? = null,
        var hardwareVersion: String? = null,
        var softwareVersion: String? = null,
        private var serialNumber: String? = null,
        var deviceId: UUID? = null,
        var deviceName: String? = null){


}
