/*
 * Applies a boolean smart partition map fetch result in two stages: first the steps shared by both
 * outcomes, then success-only setup of the panel, smart area, door markers and confirm button.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.map.VacuumImageControlMode
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * `Boolean` 表示取回智能分区地图数据是否成功。
 *
 * 成功时切换面板到智能分区编辑模式、重置并清空智能区、隐藏门标记，并把确认按钮改为保存；
 * 失败时提示无法获取分区地图数据。
 */
internal class SmartPartitionMapFetchResult(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) = onSmartPartitionMapFetchResult(result)

    fun onSmartPartitionMapFetchResult(result: Boolean) {
        dialog.dismiss()

        // This is set before the branch, so even a false result leaves the map view in
        // SMART_PARTITION_EDIT while the panel keeps its earlier mode.
        activity.mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION_EDIT)

        if (result) {
            activity.widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION_EDIT)

            activity.mapView.resetSmartArea()
            activity.mapView.clearSmartArea()
            // Door markers are hidden only on success, and nothing in this handler shows them
            // again.
            activity.mapView.setSmartDoorHidden(true)

            // Update operation confirm widget text.
            activity.widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_save)
        } else {
            AppHelper.showToast(
                activity,
                R.string.activity_device_warning_failed_to_get_smart_partition_map_data
            )
        }
    }
}
