/*
 * Callbacks reporting edit mode toggles, selection changes and editing completion.
 */
package com.dorrinia.android.robohome.views.controls.map_view

// 编辑回调
interface EditListener {
    fun onEditModeChanged(enabled: Boolean)
    fun onSelectionChanged(selected: Boolean)
    fun onEditFinished()
}
