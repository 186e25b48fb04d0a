/*
 * Puts the screen into the smart partition sweep state in one step: the map and panel return to
 * SMART_PARTITION, the gesture becomes SMART_SWEEP, the smart area overlays are hidden and both
 * confirm buttons get new labels.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import com.dorrinia.android.robohome.views.controls.map_view.MapEditMode as MapGestureMode
import app.map.VacuumImageControlMode
import app.ui.widget.LoadingDialog

/**
 * 关闭 [LoadingDialog]，恢复 [VacuumImageControlMode.SMART_PARTITION] 与智能清扫手势，
 * 隐藏智能区属性与清扫顺序，并重置确认按钮文字。
 */
internal class SweepModeReset(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : () -> Unit {
    override fun invoke() = resetSweepMode()

    fun resetSweepMode() {
        dialog.dismiss()
        activity.mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION)
        // The smart area is reset here but, unlike in several other handlers, not cleared.
        activity.mapView.resetSmartArea()
        activity.mapView.setMapGestureMode(MapGestureMode.SMART_SWEEP)
        activity.mapView.setSmartAreaPropertiesShown(false)
        activity.mapView.setSmartAreaCleanOrderVisible(false)
        activity.widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION)

        // Both labels are restored, whereas other handlers here set only the OK text, to save; the
        // cancel label uses the platform string.
        activity.widgetOperationConfirm.run {
            setButtonOkText(R.string.activity_device_button_start_clean)
            setButtonCancelText(android.R.string.cancel)
        }
    }
}
