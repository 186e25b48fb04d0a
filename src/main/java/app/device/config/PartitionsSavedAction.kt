/*
 * Completes a partition save by dismissing the loading dialog and then moving the fragment on
 * through finishStepStatic.
 */
package app.device.config

import java.lang.ref.WeakReference

internal class PartitionsSavedAction(private val weakSelf: WeakReference<RegionEditFragment>) : Function0<Unit> {
    override fun invoke() { showSaved() }
    fun showSaved() {
        val self = weakSelf.get()
        if (self != null) {
            RegionEditFragment.getLoadingDialog(self)?.dismiss()
        }
        // The fragment is fetched again, so this step is skipped if it was collected after the
        // dismissal.
        val followUp = weakSelf.get()
        if (followUp != null) {
            RegionEditFragment.finishStepStatic(followUp)
        }
    }
}
