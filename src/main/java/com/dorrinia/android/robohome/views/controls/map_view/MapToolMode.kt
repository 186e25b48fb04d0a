/*
 * Enumerates five map tool modes, NONE among them, with no behavior attached.
 */
package com.dorrinia.android.robohome.views.controls.map_view

enum class MapToolMode {
    NONE, SWEEP, FORBIDDEN, SCHEDULE, SHOW
}
