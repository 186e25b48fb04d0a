/*
 * Handles errors for the region edit fragment through a weak reference. For any Throwable it
 * dismisses the loading dialog and shows the network-timeout toast, whatever the error's type.
 */
package app.device.config

import java.lang.ref.WeakReference

import app.ui.AppHelper
import ai.taldabex.android.vacuum.R

internal class NetworkTimeoutCallback(private val weakSelf: WeakReference<RegionEditFragment>) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) { onNetworkTimeout(error) }
    fun onNetworkTimeout(error: Throwable) {
        val self = weakSelf.get()
        if (self != null) {
            RegionEditFragment.getLoadingDialog(self)?.dismiss()
        }
        // The weak reference is read again, so the toast is skipped if the fragment was collected
        // after the dismissal.
        AppHelper.showToast((weakSelf.get() ?: return).requireContext(), R.string.warning_network_timeout)
    }
}
