package app.map

import app.mqtt.model.FanMode
import app.mqtt.model.FanSpeed

/**
 * Delegate of the room (smart partition area) config widget: fan and mop level picked for a room.
 */
interface ActivityCallbackH {
    fun onFanModeSelected(mode: FanMode)
    fun onMopModeSelected(mode: FanSpeed)
}
