/*
 * Names four touch actions: none, move, zoom and rotate.
 */
package com.dorrinia.android.robohome.views.controls.map_view

internal enum class TouchAction {
    NONE,
    MOVE,
    ZOOM,
    ROTATE
}
