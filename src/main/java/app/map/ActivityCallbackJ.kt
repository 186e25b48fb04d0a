/*
 * Callbacks through which the screen receives each reported device setting: mop mode, water-box
 * switch, fan speed, fan mode and sweep direction, one call per setting.
 */
package app.map

import app.mqtt.model.FanMode
import app.mqtt.model.FanSpeed
import app.mqtt.model.SweepDirection
import app.mqtt.model.SweepType

/**
 * Device settings reported by DevicePresenter to its screen.
 */
interface ActivityCallbackJ {
    fun updateSweepMopMode(mode: SweepType)
    fun updateWaterBox(isOn: Boolean)
    fun updateFanSpeed(mode: FanSpeed)
    fun updateSweepFanMode(mode: FanMode)
    fun updateSweepDirection(direction: SweepDirection)
}
