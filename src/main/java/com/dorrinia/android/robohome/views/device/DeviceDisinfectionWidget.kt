/*
 * Shows a disinfection on/off indicator, made of an image and a text line, driven by the robot's
 * reported status. The layout is inflated once in the init block, and its two views are kept in
 * fields. setDeviceState then maps each status to one of two image-and-string pairs through the
 * two private setters.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.mqtt.model.RobotStatus
import app.ui.binding.DeviceDisinfectionWidgetBinding

class DeviceDisinfectionWidget(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    private lateinit var statusImage: ImageView
    private lateinit var statusText: TextView

    /**
     * Used when inflating from XML. The style attribute and style resource both default to 0.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    init {
        DeviceDisinfectionWidgetBinding.inflate(LayoutInflater.from(context), this, true).also {
            statusImage = it.imageStatus
            statusText = it.textStatus
        }
    }

    private fun setSweepStatus(resId: Int) {
        statusImage.setImageResource(resId)
    }

    private fun setSweepStatusText(resId: Int) {
        statusText.text = resources.getString(resId)
    }

    /**
     * The first group shows the off pair. It includes all the paused statuses listed, plus
     * connecting, offline, charging, idle and similar ones. The second group, the sweeping
     * variants plus MANUAL_MOVE, shows the on pair. A status in neither group leaves the current
     * image and text as they were.
     */
    fun setDeviceState(state: RobotStatus) {
        when (state) {
            RobotStatus.CONNECTING,
            RobotStatus.OFFLINE,
            RobotStatus.CHARGING,
            RobotStatus.IDLE,
            RobotStatus.ONLINE,
            RobotStatus.BACK_HOME,
            RobotStatus.DRAWING_SWEEP_PAUSED,
            RobotStatus.REGION_SWEEP_PAUSED,
            RobotStatus.SMART_SWEEP_PAUSE,
            RobotStatus.SWEEP_SPOT_PAUSED,
            RobotStatus.SWEEPING_PAUSED,
            RobotStatus.CHARGING_FOR_SWEEP,
            RobotStatus.SPEECH_UPDATING,
            RobotStatus.BACK_HOME_PAUSED,
            RobotStatus.BATTERY_FULL,
            RobotStatus.AUTO_EXPLORING,
            RobotStatus.AUTO_EXPLORING_PAUSED,
            RobotStatus.FIRMWARE_UPDATING,
            RobotStatus.BACK_TO_CHARGE,
            RobotStatus.RECOVER_LOCALIZATION,
            RobotStatus.EDGE_SWEEPING_PAUSED,
            RobotStatus.UNKNOWN -> {
                // Example: SWEEPING_PAUSED lands here, so pausing a sweep switches the indicator
                // to off.
                setSweepStatus(R.mipmap.device_disinfection_mode_not_working)
                setSweepStatusText(R.string.activity_device_disinfection_status_off)
            }
            // Only these seven statuses turn the indicator on, and MANUAL_MOVE counts as working
            // here too.
            RobotStatus.SWEEPING,
            RobotStatus.DRAWING_SWEEP,
            RobotStatus.EDGE_SWEEPING,
            RobotStatus.MANUAL_MOVE,
            RobotStatus.SWEEP_SPOT,
            RobotStatus.SMART_SWEEP,
            RobotStatus.REGION_SWEEP -> {
                setSweepStatus(R.mipmap.device_disinfection_mode_working)
                setSweepStatusText(R.string.activity_device_disinfection_status_on)
            }
            else -> {}
        }
    }
}
