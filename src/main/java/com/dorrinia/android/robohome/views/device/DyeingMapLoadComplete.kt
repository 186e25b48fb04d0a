/*
 * Completion handler for DyeingMapSubscriber's main-thread stream: it closes the dialog, refreshes
 * the device view, then redraws the map, a step the error path skips.
 */
package com.dorrinia.android.robohome.views.device

import app.ui.widget.LoadingDialog

/**
 * [DyeingMapSubscriber.subscribeDyeingMap] 的成功回调（complete）。
 */
internal class DyeingMapLoadComplete(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : () -> Unit {
    override fun invoke() = onDyeingMapLoadComplete()

    fun onDyeingMapLoadComplete() {
        dialog.dismiss()
        activity.refreshFromStatic()
        activity.refreshMap()
    }
}
