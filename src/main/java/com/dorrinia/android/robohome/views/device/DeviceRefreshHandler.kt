/*
 * Ignores its tick value and enables the dyeing map on the view model's device, if present.
 */
package com.dorrinia.android.robohome.views.device


class DeviceRefreshHandler(private val activity: DeviceActivity) : Function1<Long, Unit> {
    private fun refreshDevice(it: Long) {
        activity.viewModel.getDeviceRef()?.get()?.setDyeingMapEnabled(true)
    }

    override fun invoke(tick: Long) = refreshDevice(tick)
}
