/*
 * Turns an integer sweep fan mode code into one of the fan mode icons and gives it to the region
 * edit map view. It is an (Int) -> Unit callback that holds the fragment only weakly, so once the
 * fragment has been collected every call does nothing.
 */
package app.device.config

import android.graphics.BitmapFactory
import ai.taldabex.android.vacuum.R
import app.mqtt.model.SweepFanMode
import java.lang.ref.WeakReference

/**
 * 扫地风量变化 / Fan (sweep) speed mode change subscriber.
 */
class FanModeSubscriber(
    private val weakSelf: WeakReference<RegionEditFragment>,
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        val self = weakSelf.get() ?: return
        // A code that fromCode does not map to a mode ends the call and leaves the current icon in
        // place.
        val mode: SweepFanMode = SweepFanMode.FACTORY.fromCode(value) ?: return

        val bitmap = when (mode) {
            SweepFanMode.SILENCE -> BitmapFactory.decodeResource(
                self.resources,
                R.mipmap.activity_device_fan_mode_1,
            )

            SweepFanMode.NORMAL -> BitmapFactory.decodeResource(
                self.resources,
                R.mipmap.activity_device_fan_mode_2,
            )

            SweepFanMode.HIGH -> BitmapFactory.decodeResource(
                self.resources,
                R.mipmap.activity_device_fan_mode_3,
            )

            SweepFanMode.FULL -> BitmapFactory.decodeResource(
                self.resources,
                R.mipmap.activity_device_fan_mode_4,
            )

            // INHERIT shows the same image resource as FULL.
            SweepFanMode.INHERIT -> BitmapFactory.decodeResource(
                self.resources,
                R.mipmap.activity_device_fan_mode_4,
            )
        }
        self.binding?.mapView?.setSweepFanMode(bitmap)
    }
}
