/*
 * Pairs a manufacturer number with the set of models it covers.
 */
package app.device3

data class ManufacturerData(val manufacturer: Int, val models: Set<DeviceModelData>)
