package com.dorrinia.android.robohome.views.controls.map_view

/**
 * 编辑模式
 */
enum class MapEditMode {
    /**
     * Declaration order fixes each value's ordinal.
     */
    NORMAL,
    // 指哪去哪模式
    SPOT,
    // 禁区模式
    REGION_FORBIDDEN,
    REGION_SWEEP,
    // 分区模式
    SMART_AREA,
    // 区域清扫模式
    SMART_SWEEP,
    // 手动遥控模式
    MANUAL_CONTROL
}
