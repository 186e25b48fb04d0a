/*
 * Error handler for a partition save: it closes the dialog, calls refreshFromStatic and shows a
 * failure toast, without reading the Throwable.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * 保存分区失败时刷新视图并提示保存分区失败。
 */
internal class SavePartitionsFailure(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = onSavePartitionsFailure(error)

    fun onSavePartitionsFailure(error: Throwable) {
        dialog.dismiss()
        // The refresh runs before the toast, as on the dyeing map error path, but here the user is
        // also told of the failure.
        activity.refreshFromStatic()
        AppHelper.showToast(
            activity,
            R.string.activity_device_warning_failed_to_save_partitions
        )
    }
}
