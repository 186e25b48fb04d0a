/*
 * Each invoke returns the code of the FanMode fixed at construction.
 */
package app.command

import app.mqtt.model.FanMode

class FanModeValueSupplier(private val fanMode: FanMode) : () -> Any {
    override fun invoke(): Any = fanMode.code
}
