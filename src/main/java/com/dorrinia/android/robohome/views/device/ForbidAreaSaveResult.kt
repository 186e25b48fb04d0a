/*
 * Handles a boolean forbidden-area save result: the loading dialog closes on both outcomes, and
 * only false adds a failure toast.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * 关闭加载框；失败则提示 [R.string.activity_device_warning_forbid_area_save_fail]。
 */
internal class ForbidAreaSaveResult(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) = onForbidAreaSaveResult(result)

    fun onForbidAreaSaveResult(result: Boolean) {
        dialog.dismiss()
        // True needs no follow-up here, so a successful save shows nothing.
        if (!result) {
            AppHelper.showToast(
                activity,
                R.string.activity_device_warning_forbid_area_save_fail
            )
        }
    }
}
