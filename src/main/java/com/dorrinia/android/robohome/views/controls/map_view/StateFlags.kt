/*
 * Wraps an int bit field: mask 0x02 gives isSelectable and mask 0x10 gives isEditable.
 */
package com.dorrinia.android.robohome.views.controls.map_view

internal class StateFlags(private val flags: Int) {
    fun isSelectable() = (flags and 0x02) > 0
    fun isEditable() = (flags and 0x10) > 0

    companion object
}
