/*
 * Receives the boolean result of a forbid-area save. The loading dialog is dismissed either way,
 * true finishes the fragment's current step, and false shows the save-failure toast.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import java.lang.ref.WeakReference

/**
 * 禁区保存结果 / Forbid-area (no-go zone) save result subscriber.
 */
class ForbidAreaSaveSubscriber(
    private val weakSelf: WeakReference<RegionEditFragment>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        val self = weakSelf.get()
        self?.loadingDialog?.dismiss()
        if (value) {
            self?.finishCurrentStep()
        } else {
            self ?: return
            self.requireContext().let {
                AppHelper.showToast(it, R.string.activity_device_warning_forbid_area_save_fail)
            }
        }
    }
}
