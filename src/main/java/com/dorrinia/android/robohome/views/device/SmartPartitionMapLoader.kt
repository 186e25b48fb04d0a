/*
 * Closes the loading dialog, then zooms the map to the device's dyeing map bounds and switches to
 * smart-partition mode. With no device, state or map data, it toasts an internal error instead.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.map.VacuumImageControlMode
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

class SmartPartitionMapLoader(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity
) : Function0<Unit> {
    override fun invoke() = showSmartPartitionMap()

    private fun showSmartPartitionMap() {
        dialog.dismiss()
        val deviceRef = activity.viewModel.getDeviceRef()
        val deviceState = deviceRef?.get()?.getDeviceState()
        val mapCanvas = deviceState?.dyeingMapData
        // A null at any step of the chain lands in the else branch.
        if (mapCanvas != null) {
            activity.mapView.zoomSmartAreaToField(mapCanvas.bounds)
            activity.mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
        } else {
            AppHelper.showToast(activity, R.string.warning_internal_error)
        }
    }
}
