/*
 * The four values that a VirtualWallLine's state field can take.
 */
package com.dorrinia.android.robohome.views.controls.map_view

internal enum class LineState {
    EXISTING,
    ADDED,
    DELETED,
    NON_EXISTING
}
