/*
 * The modes that TouchGestureDetector picks from each event's pointer count and movement.
 */
package com.dorrinia.android.robohome.views.controls.map_view

internal enum class GestureMode {
    MODE_NONE,
    MODE_TAP,
    MODE_PINCH_ROTATE,
    MODE_MOVE
}
