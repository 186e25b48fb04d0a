/*
 * Visual states of a drawn track: normal, being swept, or selected.
 */
package com.dorrinia.android.robohome.views.controls.map_view

enum class TrackDisplayState {
    // 正常状态
    Normal,
    // 正在沿行走轨迹清扫
    Sweeping,
    // 选中
    Selected,
}
