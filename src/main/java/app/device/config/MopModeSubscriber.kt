/*
 * Turns an integer mop water-speed code into a mop mode icon and sets it on the region edit map
 * view. Like the fan subscriber, it is an (Int) -> Unit callback over a weakly held fragment. It
 * returns early when the fragment is gone or when the code maps to no FanSpeed.
 */
package app.device.config

import android.graphics.BitmapFactory
import ai.taldabex.android.vacuum.R
import app.mqtt.model.FanSpeed
import java.lang.ref.WeakReference

/**
 * 拖地模式变化 / Mop (water) speed mode change subscriber.
 */
class MopModeSubscriber(
    private val weakSelf: WeakReference<RegionEditFragment>,
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        val self = weakSelf.get() ?: return
        val resource = self.resources ?: return
        val mode: FanSpeed = FanSpeed.FACTORY.fromCode(value) ?: return

        val bitmap = when (mode) {
            FanSpeed.NONE -> BitmapFactory.decodeResource(
                resource,
                R.mipmap.activity_device_mop_mode_none,
            )

            FanSpeed.SLOW -> BitmapFactory.decodeResource(
                resource,
                R.mipmap.activity_device_mop_mode_slow,
            )

            FanSpeed.NORMAL -> BitmapFactory.decodeResource(
                resource,
                R.mipmap.activity_device_mop_mode_normal,
            )

            FanSpeed.FAST -> BitmapFactory.decodeResource(
                resource,
                R.mipmap.activity_device_mop_mode_fast,
            )

            FanSpeed.MAX -> BitmapFactory.decodeResource(
                resource,
                R.mipmap.activity_device_mop_mode_max,
            )

            // INHERIT reuses the NONE icon, while the fan subscriber maps its INHERIT to the
            // highest level's icon.
            FanSpeed.INHERIT -> BitmapFactory.decodeResource(
                resource,
                R.mipmap.activity_device_mop_mode_none,
            )
        }
        self.binding?.mapView?.setMopMode(bitmap)
    }
}
