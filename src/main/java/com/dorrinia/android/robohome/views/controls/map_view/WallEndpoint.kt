/*
 * Identifies which end of a virtual wall line a handle controls.
 */
package com.dorrinia.android.robohome.views.controls.map_view

enum class WallEndpoint {
    START,
    END
}
