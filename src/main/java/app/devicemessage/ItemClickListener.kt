/*
 * Callback for a row click, given the clicked view and its position.
 */
package app.devicemessage

import android.view.View

internal interface ItemClickListener {
    fun onItemClick(v: View?, position: Int)
}
