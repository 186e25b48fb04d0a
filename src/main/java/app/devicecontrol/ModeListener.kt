/*
 * Declares a callback that receives a DeviceEventSubject when the map updates.
 */
package app.devicecontrol

import app.device3.DeviceEventSubject

interface ModeListener {
    fun onMapUpdated(cachedMapData: DeviceEventSubject)
}
