/*
 * Applies the boolean result of fetching smart area properties. On true, the panel and the map
 * switch to area choosing with the smart-area gesture; on false, a warning is the only change. Two
 * MapEditMode types appear here, so the map view's type is aliased as MapGestureMode.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import com.dorrinia.android.robohome.views.controls.map_view.MapEditMode as MapGestureMode
import app.map.VacuumImageControlMode
import app.map.MapEditMode
import app.ui.AppHelper
import app.ui.widget.LoadingDialog

/**
 * 失败时提示无法获取智能区属性；成功则进入 [VacuumImageControlMode.SMART_PARTITION_AREA_CHOOSE]，
 * 切换到智能区手势、显示智能区属性，并重置选区与地图叠加状态。
 */
internal class SmartAreaChooseResult(
    private val dialog: LoadingDialog,
    private val activity: DeviceActivity,
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) = onSmartAreaChooseResult(result)

    fun onSmartAreaChooseResult(result: Boolean) {
        // The dialog is dismissed before the branch, so it closes on both outcomes.
        dialog.dismiss()

        if (result) {
            activity.widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.SMART_PARTITION_AREA_CHOOSE)
            activity.mapView.setMapGestureMode(MapGestureMode.SMART_AREA)

            activity.widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_save)
            activity.mapView.setSmartAreaPropertiesShown(true)

            activity.mapView.resetSmartArea()
            activity.mapView.clearSmartArea()
            // The map's control mode is set only after the smart area has been reset and cleared,
            // and the activity's region type is set last.
            activity.mapView.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION_AREA_CHOOSE)
            activity.setRegionType(MapEditMode.SMART_PARTITION)
        } else {
            AppHelper.showToast(
                activity,
                R.string.activity_device_warning_failed_to_fetch_smart_area_properties
            )
        }
    }
}
