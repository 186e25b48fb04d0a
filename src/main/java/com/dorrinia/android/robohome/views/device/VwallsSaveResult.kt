/*
 * Handles a boolean virtual wall save result; the dialog closes on both outcomes.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * 保存虚拟墙的布尔结果：关闭加载框；为 `false` 时提示保存失败并结束虚拟墙编辑。
 */
internal class VwallsSaveResult(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) = onVwallsSaveResult(result)

    fun onVwallsSaveResult(result: Boolean) {
        dialog.dismiss()
        // On true, this handler does not call finishVirtualWallEdit; on false, the toast comes
        // before the edit ends, the same order as in VwallsSaveFailure.
        if (!result) {
            AppHelper.showToast(activity, R.string.activity_device_warning_failed_to_save_vwalls)
            activity.mapView.finishVirtualWallEdit()
        }
    }
}
