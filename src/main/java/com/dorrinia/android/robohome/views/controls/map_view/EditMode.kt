/*
 * Lists three edit states: none, editing and remove.
 */
package com.dorrinia.android.robohome.views.controls.map_view

enum class EditMode {
    NONE,
    EDITING,
    REMOVE
}
