/*
 * Error handler for a smart partition calculation: it closes the dialog, clears the smart area,
 * returns both the panel and the map view to SMART_PARTITION, then warns.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.map.VacuumImageControlMode
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * 失败时清空智能区、恢复 [VacuumImageControlMode.SMART_PARTITION]，并提示计算智能分区失败。
 */
internal class SmartPartitionCalcFailure(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = onSmartPartitionCalcFailure(throwable)

    fun onSmartPartitionCalcFailure(throwable: Throwable) {
        dialog.dismiss()
        // Clearing happens before the mode changes, so the map re-enters SMART_PARTITION with its
        // smart area already cleared.
        activity.mapView.clearSmartArea()
        activity.widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION)
        activity.mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
        AppHelper.showToast(
            activity,
            R.string.activity_device_warning_failed_to_calc_smart_partition
        )
    }
}
