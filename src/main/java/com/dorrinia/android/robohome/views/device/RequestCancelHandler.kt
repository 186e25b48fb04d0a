package com.dorrinia.android.robohome.views.device


class RequestCancelHandler(private val activity: DeviceActivity) : Function1<Throwable, Unit> {
    private fun cancelPending(e: Throwable) {
        // The error is ignored; any failure calls d() on the current map subscription, if there is
        // one.
        activity.mapSubscription?.dispose()
    }

    override fun invoke(error: Throwable) = cancelPending(error)
}
