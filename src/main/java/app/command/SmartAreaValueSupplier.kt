/*
 * Calls the captured model's toJson afresh on every invoke, caching nothing.
 */
package app.command

import app.mqtt.model.SmartAreaMqttModel

class SmartAreaValueSupplier(private val sweepSettings: SmartAreaMqttModel) : () -> Any {
    override fun invoke(): Any = sweepSettings.toJson()
}
