/*
 * Callbacks for opening mop settings and reporting a fan speed chosen as the mop mode.
 */
package app.map

import app.mqtt.model.FanSpeed

interface MapChangeListener {
    fun onMopSettingRequested()
    fun onMopModeSelected(fanSpeed: FanSpeed)
}
