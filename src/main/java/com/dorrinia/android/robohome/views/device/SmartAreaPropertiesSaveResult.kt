/*
 * Routes a boolean save result for smart area properties: success defers entirely to the callback,
 * and failure is handled here.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.map.VacuumImageControlMode
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * 保存智能区属性的布尔结果：
 * `result == true` 时执行回调 [callback]；
 * `result == false` 时关闭加载框、将智能分区模式复位、Toast 说明保存智能区属性失败。
 * `Throwable` 分支另见 [SmartAreaPropertiesSaveFailure]。
 */
internal class SmartAreaPropertiesSaveResult(
    private val callback: () -> Unit,
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) = onSmartAreaPropertiesSaveResult(result)

    fun onSmartAreaPropertiesSaveResult(result: Boolean) {
        if (result) {
            // The dialog is not dismissed on this path, so it stays up unless the callback closes
            // it.
            callback()
        } else {
            dialog.dismiss()
            // As in SmartAreaPropertiesSaveFailure, only the map view's mode is rolled back, not
            // the panel's.
            activity.mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
            AppHelper.showToast(
                activity,
                R.string.activity_device_warning_failed_to_save_smart_area_properties
            )
        }
    }
}
