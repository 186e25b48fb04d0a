/*
 * Handles the success flag from saving a region-clean setting. Either way it first dismisses the
 * loading dialog if the fragment is still reachable. On success it resets the fragment's edit
 * state, and on failure it shows a save-failed toast.
 */
package app.device.config

import java.lang.ref.WeakReference

import app.ui.AppHelper
import ai.taldabex.android.vacuum.R

internal class RegionCleanCallback(private val weakSelf: WeakReference<RegionEditFragment>) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) { onRegionCleanSaved(success) }
    fun onRegionCleanSaved(success: Boolean) {
        val self = weakSelf.get()
        if (self != null) {
            RegionEditFragment.getLoadingDialog(self)?.dismiss()
        }
        if (success) {
            val followUp = weakSelf.get()
            if (followUp != null) {
                RegionEditFragment.resetEditStateStatic(followUp)
            }
        } else {
            // 区域清洁保存失败时也给用户一个明确反馈
            val context = (weakSelf.get() ?: return).context ?: return
            AppHelper.showToast(context, R.string.activity_device_warning_region_clean_save_fail)
        }
    }
}
