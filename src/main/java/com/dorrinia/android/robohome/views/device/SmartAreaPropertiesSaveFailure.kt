/*
 * Error handler for saving smart area properties, matching the false branch of
 * SmartAreaPropertiesSaveResult: the dialog closes, the map view returns to SMART_PARTITION and a
 * failure toast appears.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.map.VacuumImageControlMode
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * 保存智能区属性失败（`Throwable`）：关闭加载框、将模式复位为 [VacuumImageControlMode.SMART_PARTITION] 并提示。
 */
internal class SmartAreaPropertiesSaveFailure(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = onSmartAreaPropertiesSaveFailure(throwable)

    fun onSmartAreaPropertiesSaveFailure(throwable: Throwable) {
        dialog.dismiss()
        // Only the map view's mode is reset; the control panel keeps whatever mode it had.
        activity.mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
        AppHelper.showToast(
            activity,
            R.string.activity_device_warning_failed_to_save_smart_area_properties
        )
    }
}
