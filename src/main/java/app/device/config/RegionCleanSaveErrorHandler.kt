/*
 * Handles a failed region-clean save on the weakly held region edit fragment by dismissing the
 * loading dialog and showing the region-clean save-failure toast.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import java.lang.ref.WeakReference

/**
 * 区域清扫保存错误 / Region-clean save error handler.
 */
class RegionCleanSaveErrorHandler(
    private val weakSelf: WeakReference<RegionEditFragment>,
) : (Throwable) -> Unit {
    override fun invoke(value: Throwable) {
        val self = weakSelf.get() ?: return
        self.loadingDialog?.dismiss()
        self.requireContext().let {
            AppHelper.showToast(it, R.string.activity_device_warning_region_clean_save_fail)
        }
    }
}
