/*
 * Maps the action names that appear as strings in device task data onto a fixed set of enum
 * constants. Each constant keeps its wire string in rawValue. fromRawValue matches that string
 * exactly and case-sensitively, and returns null for any unknown string. parse only forwards to
 * fromRawValue so that Java callers can call it statically.
 */
package com.dorrinia.android.common_models.moshi

import androidx.annotation.Keep

@Keep
enum class DeviceTask(val rawValue: String) {
    MOVE("MoveAction"),
    ROTATE("RotateAction"),
    BACK_HOME("BackHomeAction"),
    SWEEP("SweepAction"),
    SWEEP_SPOT("SweepSpotAction"),
    SWEEP_REGION("SweepRegionAction"),
    SWEEP_TRACK("SweepFollowPathAction"),
    SMART_SWEEP("SmartSweepAction"),
    EDGE_SWEEP("SweepFollowWallAction");

    companion object {
        fun fromRawValue(value: String): DeviceTask? {
            return when (value) {
                MOVE.rawValue -> MOVE
                ROTATE.rawValue -> ROTATE
                BACK_HOME.rawValue -> BACK_HOME
                SWEEP.rawValue -> SWEEP
                SWEEP_SPOT.rawValue -> SWEEP_SPOT
                SWEEP_REGION.rawValue -> SWEEP_REGION
                SWEEP_TRACK.rawValue -> SWEEP_TRACK
                SMART_SWEEP.rawValue -> SMART_SWEEP
                EDGE_SWEEP.rawValue -> EDGE_SWEEP
                else -> null
            }
        }

        @JvmStatic
        fun parse(s: String): DeviceTask? = fromRawValue(s)
    }
}
