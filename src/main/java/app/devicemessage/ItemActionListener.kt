package app.devicemessage

import android.view.View

/**
 * Item Action, Item click, CheckBox checked listener
 */
interface ItemActionListener {
    /**
     * Callback Item Click.
     */
    fun onItemClick(v:View, position: Int)

    /**
     * Callback Checked invoked when checkbox checked.
     */
    fun onItemChecked(position: Int, isChecked: Boolean)
}
