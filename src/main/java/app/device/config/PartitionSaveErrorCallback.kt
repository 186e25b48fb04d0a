/*
 * Handles errors from saving partitions by dismissing the loading dialog and showing the
 * failed-to-save-partitions toast.
 */
package app.device.config

import java.lang.ref.WeakReference

import app.ui.AppHelper
import ai.taldabex.android.vacuum.R

internal class PartitionSaveErrorCallback(private val weakSelf: WeakReference<RegionEditFragment>) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) { onPartitionSaveError(error) }
    fun onPartitionSaveError(error: Throwable) {
        // A single lookup serves every step, so if the fragment has been collected nothing
        // happens, not even the dismissal.
        val self = weakSelf.get() ?: return
        RegionEditFragment.getLoadingDialog(self)?.dismiss()
        val context = self.requireContext()
        AppHelper.showToast(context, R.string.activity_device_warning_failed_to_save_partitions)
    }
}
