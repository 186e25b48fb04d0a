/*
 * Error handler for fetching smart area properties: it closes the dialog and shows the same toast
 * as the false branch of SmartAreaChooseResult, leaving every control mode untouched; the
 * Throwable is not read.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * 获取智能区属性失败（`Throwable`）：仅关闭加载框并 Toast。
 */
internal class SmartAreaPropertiesFetchFailure(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = onSmartAreaPropertiesFetchFailure(throwable)

    fun onSmartAreaPropertiesFetchFailure(throwable: Throwable) {
        dialog.dismiss()
        AppHelper.showToast(
            activity,
            R.string.activity_device_warning_failed_to_fetch_smart_area_properties
        )
    }
}
