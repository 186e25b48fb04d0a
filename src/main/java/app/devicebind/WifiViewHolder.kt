/*
 * Holds a row's name TextView, found once through view binding, and sets its text on bind; a
 * cleared reference skips the update.
 */
package app.devicebind

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.WifiNameBinding
import java.lang.ref.WeakReference

class WifiViewHolder(view: ViewGroup) : RecyclerView.ViewHolder(view) {
    private val nameView: WeakReference<TextView> = WeakReference(WifiNameBinding.bind(view).wifiNameText)

    fun bindName(name: String) {
        nameView.get()?.let {it.text = name}
    }
}
