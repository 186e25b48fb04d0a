/*
 * Defines a fixed set of tool menu entries. Each entry is a singleton object that pairs a string
 * resource with a mipmap icon. Because the class is sealed and its constructor private, the nine
 * objects declared here are the only entries, so a when over them can be exhaustive. No entry
 * holds a Context. Callers pass one to loadText and loadIcon each time they need the text or the
 * icon.
 */
package app.map

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

sealed class ToolMenuItem private constructor(
    @StringRes private val textRes: Int,
    @DrawableRes private val iconRes: Int
){

    object SpotClean: ToolMenuItem(
        R.string.activity_device_title_edit_spot_clean,
        R.mipmap.activity_device_more_spot_normal)

    object RegionSweep: ToolMenuItem(
        R.string.activity_device_button_region_sweep,
        R.mipmap.activity_device_more_area_normal)

    object SmartPartition: ToolMenuItem(
        R.string.activity_device_title_smart_partition,
        R.mipmap.activity_device_more_smart_partition)

    object ManualControl: ToolMenuItem(
        R.string.activity_device_manual_control_title,
        R.mipmap.activity_device_more_manual_control)

    object VirtualWall: ToolMenuItem(
        R.string.activity_device_title_editing_vwall,
        R.mipmap.activity_device_more_vwall_normal)

    object ForbidEdit: ToolMenuItem(
        R.string.activity_device_title_forbid_edit,
        R.mipmap.activity_device_more_forbid_normal)

    object DrawingSweep: ToolMenuItem(
        R.string.activity_device_title_drawing_sweep,
        R.mipmap.activity_device_more_track_normal)

    object AutoExplore: ToolMenuItem(
        R.string.activity_device_title_auto_explore,
        R.mipmap.activity_device_more_auto_explore)

    object EdgeSweep: ToolMenuItem(
        R.string.activity_device_title_edge_sweep,
        R.mipmap.activity_device_more_edge_sweep
    )

    /**
     * The icon is decoded again on every call, with no caching. BitmapFactory returns null when
     * the resource can't be decoded, which is why the result is nullable.
     */
    fun loadIcon(context: Context): Bitmap?{
        return BitmapFactory.decodeResource(context.resources, iconRes)
    }

    /**
     * Resolves the title for the context's current locale.
     */
    fun loadText(context: Context): String{
        return context.getString(textRes)
    }
}
