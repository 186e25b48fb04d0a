/*
 * Enters smart partition mode once the dialog is closed, using the device's dyeing map data to fit
 * the map view.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.map.VacuumImageControlMode
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * 加载智能分区。
 */
internal class SmartPartitionStart(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : () -> Unit {
    override fun invoke() = applySmartPartitionMode()

    /**
     * 应用智能分区模式，并按染色地图数据显示地图；无染色地图数据时提示内部错误。
     */
    fun applySmartPartitionMode() {
        dialog.dismiss()

        // A null at any link of this chain yields null, which leads to the internal error toast.
        val dyeMapData = activity.viewModel.getDeviceRef()?.get()?.getDeviceState()?.dyeingMapData
        // The panel mode is applied before the null check, so the panel is in SMART_PARTITION even
        // when the map is left unchanged.
        activity.widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION)

        if (dyeMapData == null) {
            AppHelper.showToast(activity, R.string.warning_internal_error)
            return
        }

        activity.mapView.clearSmartArea()
        activity.mapView.zoomSmartAreaToField(dyeMapData.bounds)
        activity.mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
    }
}
