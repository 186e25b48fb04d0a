/*
 * Runs the apply-settings completion steps against the region edit fragment, which it holds only
 * weakly. In order, it dismisses the loading dialog, turns edit mode off, exits smart partition,
 * and then starts a dyeing-map reset through the fragment's view model. The fragment is read from
 * the weak reference again before every step, so once it is gone each remaining step is skipped.
 */
package app.device.config

import java.lang.ref.WeakReference

internal class ApplySettingsAction(private val weakSelf: WeakReference<RegionEditFragment>) : Function0<Unit> {
    override fun invoke() { applySettings() }
    fun applySettings() {
        val self = weakSelf.get()
        if (self != null) {
            RegionEditFragment.getLoadingDialog(self)?.dismiss()
        }
        val step2 = weakSelf.get()
        if (step2 != null) {
            RegionEditFragment.setEditMode(step2, false)
        }
        val step3 = weakSelf.get()
        if (step3 != null) {
            RegionEditFragment.exitSmartPartitionStatic(step3)
        }
        val followUp = weakSelf.get()
        if (followUp != null) {
            val result = RegionEditFragment.getViewModel(followUp)?.resetDyeingMap()
            if (result != null) {
                // The reset starts with no callbacks, and the returned handle is kept only when
                // both the handle and the fragment exist.
                val disposable = result.subscribe()
                if (disposable != null) {
                    val step5 = weakSelf.get()
                    if (step5 != null) {
                        // The fragment is looked up once more, and the handle joins its other
                        // disposables so the reset is tracked with them.
                        RegionEditFragment.getDisposables(step5)?.add(disposable)
                    }
                }
            }
        }
    }
}
