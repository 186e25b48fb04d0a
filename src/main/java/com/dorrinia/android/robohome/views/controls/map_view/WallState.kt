/*
 * Enumerates four wall states: EXISTING, ADDED, DELETED and NON_EXISTING.
 */
package com.dorrinia.android.robohome.views.controls.map_view

enum class WallState {
    EXISTING, ADDED, DELETED, NON_EXISTING
}
