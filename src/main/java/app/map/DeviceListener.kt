package app.map

import ai.taldabex.android.vacuum.R
import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Menu of the device screen's load-map button: one row per favourite map, then "clear map".
 * Tapping a map row reports its index, the last row asks to clear the map.
 */
class DeviceListener private constructor(private val dialog: AlertDialog) {

    interface DeviceMenuCallback {
        fun confirmLoadMap(mapId: Int)
        fun onClearMapClicked()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    class Builder(private val context: Context) {

        fun build(names: List<String>, callback: DeviceMenuCallback): DeviceListener {
            val items = names + context.getString(R.string.activity_device_button_clear_map)
            val dialog = AlertDialog.Builder(context)
                .setTitle(R.string.activity_device_setting_item_load_map)
                .setItems(items.toTypedArray()) { _, which ->
                    if (which < names.size) {
                        callback.confirmLoadMap(which)
                    } else {
                        callback.onClearMapClicked()
                    }
                }
                .create()
            dialog.show()
            return DeviceListener(dialog)
        }
    }
}
