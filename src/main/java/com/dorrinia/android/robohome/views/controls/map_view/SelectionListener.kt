/*
 * Receives a single checked or unchecked toggle.
 */
package com.dorrinia.android.robohome.views.controls.map_view

interface SelectionListener {
    fun onToggled(bChecked: Boolean)
}
