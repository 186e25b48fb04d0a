/*
 * Receives whether the smart area properties were fetched. On true it puts the region edit
 * fragment into property editing: the confirm widget gets name, wind speed and mop buttons, the
 * pending action becomes SMART_PROPERTIES, and the map switches to smart-area gestures and area
 * choosing. On false it shows the same fetch-failure toast as the error handler.
 */
package app.device.config

import ai.taldabex.android.vacuum.R
import app.map.VacuumImageControlMode
import app.ui.AppHelper
import com.dorrinia.android.robohome.views.controls.map_view.MapEditMode
import java.lang.ref.WeakReference

/**
 * 智慧分区属性结果 / Smart area (region) properties subscriber.
 */
class SmartAreaPropertiesSubscriber(
    private val weakSelf: WeakReference<RegionEditFragment>,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        val self = weakSelf.get()
        if (success) {
            self?.loadingDialog?.dismiss()
            self?.editMode = true
            val buttonItems = mutableListOf(
                ControlItem.SmartPartitionEditNameItem,
                ControlItem.WindSpeedModeItem,
                ControlItem.MopModeItem,
            )
            self?.binding?.confirmWidget?.setButtonTypes(buttonItems)
            self?.binding?.confirmWidget?.hideAllButtons()
            self?.binding?.confirmWidget?.setButtonTextSweep(false)
            self?.pendingAction = SmartTarget.SMART_PROPERTIES
            self?.binding?.mapView?.setMapGestureMode(MapEditMode.SMART_AREA)
            self?.binding?.mapView?.setSmartAreaPropertiesShown(true)
            // Resets and then clears the smart area, so a new choice starts with no area selected.
            self?.binding?.mapView?.resetSmartArea()
            self?.binding?.mapView?.clearSmartArea()
            self?.binding?.mapView?.setVacuumImageControlMode(VacuumImageControlMode.SMART_PARTITION_AREA_CHOOSE)
        } else {
            // In the failure branch the whole toast path stops once the fragment has been
            // collected.
            self ?: return
            self.loadingDialog?.dismiss()
            self.requireContext().let {
                AppHelper.showToast(it, R.string.activity_device_warning_failed_to_fetch_smart_area_properties)
            }
        }
    }
}
