/*
 * Receives whether the smart partition map data was obtained. On true the fragment enters door
 * editing: a single add button, pending action SMART_DOOR, map layers hidden, and the map in
 * SMART_PARTITION_EDIT mode with its smart area cleared and reset. On false it shows the map-data
 * failure toast.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import app.map.VacuumImageControlMode
import java.lang.ref.WeakReference

/**
 * 智慧分区 / Smart partition (door) map result subscriber.
 */
class SmartPartitionMapSubscriber(
    private val weakSelf: WeakReference<RegionEditFragment>,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        val self = weakSelf.get()
        // The loading dialog is dismissed for both outcomes before branching.
        self?.loadingDialog?.dismiss()
        if (success) {
            self?.binding?.confirmWidget?.setButtonTypes(
                mutableListOf(
                    ControlItem.SmartPartitionAddItem,
                ),
            )
            self?.editMode = true
            self?.pendingAction = SmartTarget.SMART_DOOR
            self?.binding?.mapView?.setLayersVisible(false)
            self?.binding?.mapView?.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION_EDIT)
            self?.binding?.mapView?.clearSmartArea()
            self?.binding?.mapView?.resetSmartArea()
            self?.binding?.confirmWidget?.setButtonTextSweep(false)
        } else {
            self?.loadingDialog?.dismiss()
            // The failure toast is skipped when the fragment has already been collected.
            self?.requireContext()?.let {
                AppHelper.showToast(
                    it,
                    R.string.activity_device_warning_failed_to_get_smart_partition_map_data,
                )
            }
        }
    }
}
