/*
 * Handles errors from the vwall save by dismissing the loading dialog and showing the same toast
 * as a false result in VwallSaveCallback.
 */
package app.device.config

import java.lang.ref.WeakReference

import app.ui.AppHelper
import ai.taldabex.android.vacuum.R

internal class VwallSaveErrorCallback(private val weakSelf: WeakReference<RegionEditFragment>) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) { onVwallSaveError(error) }
    fun onVwallSaveError(error: Throwable) {
        val self = weakSelf.get()
        if (self != null) {
            RegionEditFragment.getLoadingDialog(self)?.dismiss()
        }
        // The fragment is looked up again, so the toast is skipped if it was collected after the
        // dismissal.
        AppHelper.showToast((weakSelf.get() ?: return).requireContext(), R.string.activity_device_warning_failed_to_save_vwalls)
    }
}
