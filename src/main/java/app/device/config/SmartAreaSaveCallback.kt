/*
 * Handles the result of saving smart area properties, looking the fragment up once for every step.
 * It dismisses the loading dialog, then on success leaves edit mode and exits smart partition, and
 * on failure shows the save-failed toast.
 */
package app.device.config

import java.lang.ref.WeakReference

import app.ui.AppHelper
import ai.taldabex.android.vacuum.R

internal class SmartAreaSaveCallback(private val weakSelf: WeakReference<RegionEditFragment>) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) { onSmartAreaSaved(success) }
    fun onSmartAreaSaved(success: Boolean) {
        val self = weakSelf.get() ?: return
        RegionEditFragment.getLoadingDialog(self)?.dismiss()
        if (success) {
            // Edit mode is turned off before smart partition is exited, the same order the
            // apply-settings action uses.
            RegionEditFragment.setEditMode(self, false)
            RegionEditFragment.exitSmartPartitionStatic(self)
        } else {
            AppHelper.showToast(self.requireContext(), R.string.activity_device_warning_failed_to_save_smart_area_properties)
        }
    }
}
