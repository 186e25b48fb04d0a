package app.device3

/**
 * Common interface for device product model enums.
 * All product models (C-series, T-series, Bot, etc.) implement this.
 */
interface ProductModel {
    /**
     * Used by each enum's fromCode to look up its entry.
     */
    val code: Int
    val type: DeviceType
}
