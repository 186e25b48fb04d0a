/*
 * Callbacks for a row's long click and for its checkbox changing state.
 */
package app.devicemessage

import android.view.View

interface ItemEventListener {
    fun onItemLongClick(view: View?, position: Int)
    fun onItemChecked(position: Int, isChecked: Boolean)
}
