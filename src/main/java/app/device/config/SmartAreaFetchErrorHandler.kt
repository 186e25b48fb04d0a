/*
 * Handles a thrown error while fetching smart area properties: on the weakly held fragment it
 * dismisses the loading dialog and shows the fetch-failure toast.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import java.lang.ref.WeakReference

/**
 * 智慧分区属性获取失败 / Smart area (partition) properties fetch failure handler.
 */
class SmartAreaFetchErrorHandler(
    private val weakSelf: WeakReference<RegionEditFragment>,
) : (Throwable) -> Unit {
    override fun invoke(value: Throwable) {
        val self = weakSelf.get() ?: return
        self.loadingDialog?.dismiss()
        self.requireContext().let {
            AppHelper.showToast(it, R.string.activity_device_warning_failed_to_fetch_smart_area_properties)
        }
    }
}
