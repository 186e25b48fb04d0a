/*
 * Runs as a no-argument callback once the smart partition calculation is done. On the weakly held
 * region edit fragment it dismisses the loading dialog and reads the dyeing map data from the
 * device state held through the fragment's view model. It then zooms the map to that data's bounds
 * in SMART_PARTITION image mode.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import app.map.VacuumImageControlMode
import app.ui.AppHelper
import java.lang.ref.WeakReference

/**
 * 智慧分区地图显示 / Applies the smart-partition map data to the map view.
 */
class SmartPartitionCalcTask(
    private val weakSelf: WeakReference<RegionEditFragment>,
) : () -> Unit {
    override fun invoke() {
        val self = weakSelf.get() ?: return
        self.loadSmartPartitionMap()
    }

    private fun RegionEditFragment.loadSmartPartitionMap() {
        loadingDialog?.dismiss()

        val deviceController = RegionEditFragment.getViewModel(this)?.getDeviceRef()?.get()
        val cacheData = deviceController?.getDeviceState()
        val mapCanvas = cacheData?.dyeingMapData
        // A missing link anywhere in the chain (view model, device reference, state or map data)
        // ends here with the internal-error toast.
        if (null == mapCanvas) {
            requireContext().let {
                AppHelper.showToast(it, R.string.warning_internal_error)
            }
            return
        }

        binding?.mapView?.clearSmartArea()
        binding?.mapView?.zoomSmartAreaToField(mapCanvas.bounds)
        binding?.mapView?.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
    }
}
