package app.map

import app.mqtt.model.FanSpeed

internal interface MapChangeListener {
    fun onMapChanged()
    /**
     * Fan speed changes arrive apart from onMapChanged, carrying the new value.
     */
    fun onFanSpeedChanged(fanSpeed: FanSpeed)
}
