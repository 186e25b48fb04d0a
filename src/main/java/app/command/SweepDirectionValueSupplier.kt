/*
 * Each invoke returns the code of the SweepDirection fixed at construction.
 */
package app.command

import app.mqtt.model.SweepDirection

class SweepDirectionValueSupplier(private val sweepDirection: SweepDirection) : () -> Any {
    override fun invoke(): Any = sweepDirection.code
}
