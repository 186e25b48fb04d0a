/*
 * Receives device status and power events. The config and firmware result callbacks have defaults
 * that show a warning through the activity stack, so implementers only have to supply onStatus and
 * onPowerChanged.
 */
package app.device3

import app.activity.ActivityStack
import app.mqtt.model.MqttModel

/**
 * Listener interface for device status events.
 */
interface DeviceEventListener {
    fun onDeviceResult(
        result: ConfigStatus,
        deviceName: String,
    ) {
        ActivityStack.instance.showVoiceChangeWarning(result, deviceName)
    }

      fun onStatus(status: MqttModel)

      fun onPowerChanged(powerOn: Boolean)

      fun onUpdateResult(
        result: TaskOutcome,
        deviceName: String,
    ) {
        ActivityStack.instance.showFirmwareUpdateWarning(result, deviceName)
    }
}
