/*
 * Handles a failed forbid-area save: any throwable dismisses the loading dialog and shows the
 * save-failure toast, unless the weakly held fragment is gone.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import java.lang.ref.WeakReference

/**
 * 禁区保存错误处理 / Forbid-area save error handler.
 */
class ForbidAreaSaveErrorHandler(
    private val weakSelf: WeakReference<RegionEditFragment>,
) : (Throwable) -> Unit {
    override fun invoke(value: Throwable) {
        val self = weakSelf.get()
        self?.loadingDialog?.dismiss()
        self ?: return
        self.requireContext().let {
            AppHelper.showToast(it, R.string.activity_device_warning_forbid_area_save_fail)
        }
    }
}
