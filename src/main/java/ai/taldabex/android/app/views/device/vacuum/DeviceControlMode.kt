package ai.taldabex.android.app.views.device.vacuum

import ai.taldabex.android.vacuum.R

/**
 * A mode holding an integer value; [ManualTipMode] holds the manual control tip string resource.
 */
sealed class DeviceControlMode(val value: Int) {
    class ValueMode(value: Int) : DeviceControlMode(value)
    class AlternateValueMode(value: Int) : DeviceControlMode(value)
    /**
     * Here value is a string resource ID, not a plain number, so resolve it with getString.
     */
    object ManualTipMode : DeviceControlMode(R.string.activity_device_manual_control_tip)
}
