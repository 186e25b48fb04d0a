/*
 * Says which end of a line is meant; VirtualWallLine holds one of these, or null, in its endpoint
 * field.
 */
package com.dorrinia.android.robohome.views.controls.map_view

internal enum class Endpoint {
    START,
    END
}
