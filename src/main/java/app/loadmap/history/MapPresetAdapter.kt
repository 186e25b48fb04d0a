/*
 * Binds saved presets to list rows by pairing each preset with the cached map entry that has the
 * same id and passing that entry's thumbnail stream to the row. The presenter, the cache list and
 * the click listener are held weakly, so once any of them is collected, the step that needs it
 * does nothing. setData only replaces the list, and the caller must notify the adapter afterwards.
 */
package app.loadmap.history

import ai.taldabex.android.vacuum.R
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.robot.BuildFlavor
import java.lang.ref.WeakReference

internal class MapPresetAdapter(
    private val viewModel: WeakReference<MapPresetPresenter>,
    private val mapCacheData: WeakReference<List<LoadMapCacheData>>,
    private val listener: WeakReference<MapProgressListener>
) : RecyclerView.Adapter<MapPresetViewHolder>() {

    // Build from Presets
    private val presetList = ArrayList<LoadMapPresetData>()

    override fun onBindViewHolder(holder: MapPresetViewHolder, position: Int) {
        // Empty
        if (presetList.isEmpty()) return

        val presetData = presetList[position]

        // Find the cached map data for this preset
        val bitmapCacheData = mapCacheData.get()?.firstOrNull { it.mapId == presetData.mapId } ?: return

        // The position is reported back to the listener on clicks
        holder.itemPosition = position
        holder.bind(presetData, bitmapCacheData)

        viewModel.get()?.selectMap(bitmapCacheData.mapId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapPresetViewHolder {
        val layoutInfo = LayoutInflater.from(parent.context).inflate(R.layout.fragment_load_map_sweep_history_item, parent, false)
        val holder = MapPresetViewHolder(layoutInfo, listener)

        // Test Mode
        if (BuildFlavor.getInstance().isTestMode) {
            // In test mode the thumbnail's background drawable is replaced by plain white.
            holder.thumbnail.background = null
            holder.thumbnail.setBackgroundColor(Color.WHITE)
        }
        return holder
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen.
     */
    fun setData(data: ArrayList<LoadMapPresetData>) {
        presetList.clear()
        presetList.addAll(data)
    }

    override fun getItemCount(): Int {
        return presetList.size
    }
}
