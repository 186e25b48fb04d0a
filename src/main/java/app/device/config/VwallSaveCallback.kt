/*
 * Handles the result of saving vwalls. It dismisses the loading dialog if the fragment is still
 * reachable, then a true result finishes the step through finishStepStatic and a false one shows
 * the failed-to-save-vwalls toast.
 */
package app.device.config

import java.lang.ref.WeakReference

import app.ui.AppHelper
import ai.taldabex.android.vacuum.R

internal class VwallSaveCallback(private val weakSelf: WeakReference<RegionEditFragment>) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) { onVwallSaved(success) }
    fun onVwallSaved(success: Boolean) {
        val self = weakSelf.get()
        if (self != null) {
            RegionEditFragment.getLoadingDialog(self)?.dismiss()
        }
        if (success) {
            val followUp = weakSelf.get()
            if (followUp != null) {
                RegionEditFragment.finishStepStatic(followUp)
            }
        } else {
            // The fragment is fetched again here, and if it is gone the toast is skipped.
            val context = (weakSelf.get() ?: return).requireContext()
            AppHelper.showToast(context, R.string.activity_device_warning_failed_to_save_vwalls)
        }
    }
}
