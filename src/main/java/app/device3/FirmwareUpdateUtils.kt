/*
 * Chooses a cloud client by region, and limits the firmware update prompt to once per day for each
 * device id.
 */
package app.device3

import app.cloud.CloudClient
import app.ui.PrefsHelper
import com.dorrinia.android.robohome.BaseApplication
import java.util.Calendar

/**
 * Controllers in the Frankfurt region use the EU client; all others use the default instance.
 */
fun DeviceController.getUpdateMode(): CloudClient =
  if (isFrankfurtRegion()) CloudClient.euInstance else CloudClient.instance

/**
 * Reading this property stores today's key as a side effect. The first read on a given day returns
 * true, and later reads that day return false for the same device id.
 */
val DeviceController.showFirmwareUpdate: Boolean
  get() {
    val id = device.deviceId
    val today = Calendar.getInstance()
    // Calendar fields 1, 2 and 5 are the year, the zero-based month and the day of the month, so
    // the key changes once per calendar day.
    val todayKey = "" + today.get(1) + "-" + today.get(2) + "-" + today.get(5)
    val prefKey = "com.dorrinia.android.robohome.feature.show_firmware_update:$id"
    val lastSeen = PrefsHelper.getString(BaseApplication.globalContext, prefKey)
    PrefsHelper.putString(BaseApplication.globalContext, prefKey, todayKey)
    return lastSeen != todayKey
  }
