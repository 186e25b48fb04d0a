/*
 * Handles a failed smart partition calculation. It dismisses the loading dialog, clears any smart
 * area, puts the map back into plain SMART_PARTITION image mode and shows the calc-failure toast.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import app.map.VacuumImageControlMode
import app.ui.AppHelper
import java.lang.ref.WeakReference

/**
 * 智慧分区计算失败 / Smart-partition (door) calc failure handler.
 */
class SmartPartitionErrorHandler(
    private val weakSelf: WeakReference<RegionEditFragment>,
) : (Throwable) -> Unit {
    override fun invoke(value: Throwable) {
        val self = weakSelf.get() ?: return
        self.loadingDialog?.dismiss()
        self.binding?.mapView?.clearSmartArea()
        self.binding?.mapView?.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
        self.requireContext().let {
            AppHelper.showToast(it, R.string.activity_device_warning_failed_to_calc_smart_partition)
        }
    }
}
