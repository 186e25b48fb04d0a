package app.map

import app.mqtt.model.SweepDirection

/**
 * Delegate of the sweep-direction widget: reopening the setting, and the direction picked.
 */
interface ActivityCallbackA {
    fun resumeSweepDirection()
    fun notifyDirectionChanged(direction: SweepDirection)
}
