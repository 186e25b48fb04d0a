/*
 * A predicate over a fixed status that ignores its tick argument.
 */
package com.dorrinia.android.robohome.views.device

import app.mqtt.model.RobotStatus

class SweepingStateCheck(
    private val status: RobotStatus,
    private val activity: DeviceActivity
) : Function1<Long, Boolean> {
    /**
     * && binds tighter than ||, so smart sweep states always pass, while SWEEPING and
     * SWEEPING_PAUSED pass only when isCleanAllowed() is true.
     */
    override fun invoke(tick: Long): Boolean =
            status == RobotStatus.SMART_SWEEP ||
                    status == RobotStatus.SMART_SWEEP_PAUSE ||
                    activity.viewModel.isCleanAllowed() &&
                    (status == RobotStatus.SWEEPING ||
                            status == RobotStatus.SWEEPING_PAUSED)
}
