/*
 * On each Long emission, advances the map view's animation on the weakly held region edit
 * fragment; the emitted value itself is not read.
 */
package app.device.config

import java.lang.ref.WeakReference

/**
 * 地图刷新 / Map refresh subscriber.
 */
class MapRefreshSubscriber(
    private val weakSelf: WeakReference<RegionEditFragment>,
) : (Long) -> Unit {

    override fun invoke(value: Long) {
        val self = weakSelf.get() ?: return
        self.binding?.mapView?.updateAnimation()
    }
}
