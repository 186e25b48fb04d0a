package com.dorrinia.android.robohome.views.controls.map_view

/**
 * Edit status of a virtual wall relative to the loaded map.
 */
enum class VirtualWallState {
    EXISTING,     // 已存在（原图纸中就有的虚拟墙）
    ADDED,        // 新增
    DELETED,      // 删除
    NON_EXISTING, // 不存在虚拟墙（空白）
}
