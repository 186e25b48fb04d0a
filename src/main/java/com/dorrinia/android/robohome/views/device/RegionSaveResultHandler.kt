/*
 * Handles the outcome of a region save. In every case it returns the device screen to region-sweep
 * selection, and it warns only on failure.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import app.map.VacuumImageControlMode
import app.ui.AppHelper
import app.ui.widget.LoadingDialog
import com.dorrinia.android.robohome.views.controls.map_view.MapEditMode
import com.dorrinia.android.robohome.views.controls.map_view.MapToolMode

class RegionSaveResultHandler(private val dialog: LoadingDialog,
                              private val activity: DeviceActivity
) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        dialog.dismiss()

        // The reset runs before the success check, so the map and panel leave edit mode whether or
        // not the save worked.
        activity.mapView.clearRegions()
        activity.widgetVacuumImageControlPanel.applyControlMode(VacuumImageControlMode.REGION_NON_CHOSEN, MapToolMode.SHOW, activity.regionType)
        activity.mapView.setMapGestureMode(MapEditMode.REGION_SWEEP)
        activity.mapView.setRegionEditMode(MapToolMode.SHOW)
        // The OK button is relabelled to start cleaning, ready for the next confirm.
        activity.widgetOperationConfirm.setButtonOkText(R.string.activity_device_button_start_clean)

        if (success) {
            return
        }

        // Display a message
        AppHelper.showToast(activity, R.string.activity_device_warning_region_clean_save_fail)
    }
}
