/*
 * Handles errors from the smart area save by showing the same toast as a false result in
 * SmartAreaSaveCallback, so a thrown error and a failed result look alike to the user.
 */
package app.device.config

import java.lang.ref.WeakReference

import app.ui.AppHelper
import ai.taldabex.android.vacuum.R

internal class SmartAreaSaveErrorCallback(private val weakSelf: WeakReference<RegionEditFragment>) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) { onSmartAreaSaveError(error) }
    fun onSmartAreaSaveError(error: Throwable) {
        // If the fragment has been collected, this returns before the dialog is dismissed.
        val self = weakSelf.get() ?: return
        RegionEditFragment.getLoadingDialog(self)?.dismiss()
        val context = self.requireContext()
        AppHelper.showToast(context, R.string.activity_device_warning_failed_to_save_smart_area_properties)
    }
}
