package app.map

/**
 * Map tool the device screen is in.
 */
enum class MapEditMode {
    NONE,
    SPOT,
    SWEEP_AREA,
    FORBIDDEN_AREA,
    VIRTUAL_WALL,
    SMART_PARTITION,
    DRAW_PATH,
    MANUAL_CONTROL
}
