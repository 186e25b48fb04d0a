/*
 * Holds the single GenericCell that DeviceSettingAdapter binds for every settings row.
 */
package com.dorrinia.android.robohome.views.settings

import androidx.recyclerview.widget.RecyclerView
import app.ui.widget.GenericCell

internal class SettingViewHolder(val cellItem: GenericCell) : RecyclerView.ViewHolder(cellItem) {

}
