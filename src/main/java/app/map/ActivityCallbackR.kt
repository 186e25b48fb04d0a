package app.map

import app.mqtt.model.FanMode

/**
 * Delegate of the fan-mode widget: the setting opened, and the fan level picked.
 */
interface ActivityCallbackR {
    fun onFanModeSettingClick()
    fun onFanModeSelected(mode: FanMode)
}
