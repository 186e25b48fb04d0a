/*
 * Display modes of the map view: exploring, sweeping or dyeing.
 */
package com.dorrinia.android.robohome.views.controls.map_view

/**
 * 地图视图显示模式
 */
enum class MapDisplayMode {
    /**
     * 地图浏览模式
     */
    EXPLORE_MAP,

    SWEEP_MAP,

    /**
     * 地图染色模式
     */
    DYEING_MAP
}
