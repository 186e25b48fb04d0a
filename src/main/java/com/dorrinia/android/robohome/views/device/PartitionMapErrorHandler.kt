/*
 * On any error, dismisses the loading dialog, then toasts that smart partition map data failed to
 * load. The throwable itself is ignored.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

class PartitionMapErrorHandler(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity
) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        dialog.dismiss()
        AppHelper.showToast(activity,
            R.string.activity_device_warning_failed_to_get_smart_partition_map_data)
    }
}
