/*
 * Lists Wi-Fi names in a RecyclerView and acts as the click listener of every row. It passes
 * clicks on to a weakly held listener, which can map a row back to its name with getWifi.
 */
package app.devicebind

import ai.taldabex.android.vacuum.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrinia.android.robohome.BaseApplication
import java.lang.ref.WeakReference

class WifiAdapter(private val listenerRef: WeakReference<View.OnClickListener>) :
    RecyclerView.Adapter<WifiViewHolder>(), View.OnClickListener {
    private val wifiNames: ArrayList<String> = ArrayList()

    fun getWifi(position: Int): String {
        return wifiNames[position]
    }

    /**
     * Replaces the whole list and keeps first occurrences in order. ["Home", " ", "Home", "Guest"]
     * becomes ["Home", "Guest", other], and an empty input leaves just the other entry.
     */
    fun setWifiList(wifi: List<String>) {
        wifiNames.clear()
        wifi.forEach {
            // Skip blank names and duplicates
            if (!it.isBlank() && !wifiNames.contains(it)) {
                wifiNames.add(it)
            }
        }
        // An "other" entry always ends the list.
        wifiNames.add(BaseApplication.instance.getString(R.string.activity_add_new_device_text_wifi_other))
        notifyDataSetChanged()
    }

    override fun onClick(view: View?) {
        // A null view, or a collected listener on the next line, makes the click a no-op.
        if (view == null) return;
        listenerRef.get()?.let { it.onClick(view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiViewHolder {
        val layout = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.view_add_new_device_recycler_item_wifi,
                parent,
                false) as ViewGroup
        layout.setOnClickListener(this)
        return WifiViewHolder(layout)
    }

    override fun onBindViewHolder(holder: WifiViewHolder, position: Int) {
        holder.bindName(wifiNames[position])
    }

    override fun getItemCount(): Int {
        return wifiNames.size
    }
}
