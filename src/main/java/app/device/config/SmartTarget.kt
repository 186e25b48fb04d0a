package app.device.config

/**
 * Two kinds of smart target, visible only inside this module.
 */
internal enum class SmartTarget {
    SMART_DOOR,
    SMART_PROPERTIES,
    ;
}
