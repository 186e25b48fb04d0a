/*
 * Error handler for fetching the smart partition map: it closes the dialog, puts only the map view
 * into SMART_PARTITION_EDIT and shows the same toast as the false branch of
 * SmartPartitionMapFetchResult.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.map.VacuumImageControlMode
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * 失败时恢复 [VacuumImageControlMode.SMART_PARTITION_EDIT]，并提示拉取分区地图数据失败。
 */
internal class SmartPartitionMapFetchFailure(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = onSmartPartitionMapFetchFailure(throwable)

    fun onSmartPartitionMapFetchFailure(throwable: Throwable) {
        dialog.dismiss()
        // The panel mode is not changed here, unlike on the success path of
        // SmartPartitionMapFetchResult.
        activity.mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION_EDIT)
        AppHelper.showToast(
            activity,
            R.string.activity_device_warning_failed_to_get_smart_partition_map_data
        )
    }
}
