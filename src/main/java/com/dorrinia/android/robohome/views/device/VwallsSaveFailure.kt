/*
 * Error handler for saving virtual walls that behaves like the false branch of VwallsSaveResult:
 * the dialog closes, a failure toast shows, then virtual wall editing on the map ends.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * 保存虚拟墙失败（`Throwable`）：提示保存失败并结束虚拟墙编辑。
 *
 * 与 [VwallsSaveResult]（Boolean）对应。
 */
internal class VwallsSaveFailure(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = onVwallsSaveFailure(throwable)

    fun onVwallsSaveFailure(throwable: Throwable) {
        dialog.dismiss()
        AppHelper.showToast(activity, R.string.activity_device_warning_failed_to_save_vwalls)
        activity.mapView.finishVirtualWallEdit()
    }
}
