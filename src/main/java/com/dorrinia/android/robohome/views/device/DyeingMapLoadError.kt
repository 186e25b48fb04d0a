/*
 * Error handler for DyeingMapSubscriber's main-thread stream: it closes the dialog and calls
 * refreshFromStatic, but unlike completion it never calls refreshMap.
 */
package com.dorrinia.android.robohome.views.device

import app.ui.widget.LoadingDialog

/**
 * [DyeingMapSubscriber.subscribeDyeingMap] 的失败回调：关闭加载框并刷新设备视图。
 */
internal class DyeingMapLoadError(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = onDyeingMapLoadError(error)

    /**
     * The error value is not read, so every failure is handled the same way.
     */
    fun onDyeingMapLoadError(error: Throwable) {
        dialog.dismiss()
        activity.refreshFromStatic()
    }
}
