/*
 * Displays a robot's status as an icon and a caption inside this FrameLayout, whose child views
 * come from an inflated binding. Callers pass a RobotStatus to setDeviceState, or to updateState
 * when the cleaning mode has also changed. One when block picks one of three icons (paused,
 * charging, cleaning) and a string resource, and showStatus writes both. Two remembered values
 * refine the caption: the cleaning mode picks mopping or cleaning wording, and the map edit mode
 * picks the MANUAL_MOVE wording. setManualControl does not redraw, so it must be called before the
 * next status update for that update to use it.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import app.map.MapEditMode

import app.mqtt.model.RobotStatus
import app.mqtt.model.SweepType

import app.ui.binding.DeviceStatusBinding2

class DeviceStateWidget :
        FrameLayout {

    /**
     * Remembered cleaning mode, SWEEP until updateState changes it; read by the SWEEPING and
     * SWEEPING_PAUSED branches to choose between mopping and cleaning text.
     */
    private var cleaningMode = SweepType.SWEEP
    /**
     * Remembered map edit mode, NONE until setManualControl changes it; read only when the status
     * is MANUAL_MOVE.
     */
    private var manualControl = MapEditMode.NONE

    private val statusImage: ImageView
    private val statusText: TextView

    /**
     * Inflates with attachToParent set to true, so the inflated views become children of this
     * FrameLayout, then caches the two views the status is drawn into. With no primary
     * constructor, this block runs after the superclass call of whichever constructor is used. The
     * two-argument constructor delegates to the four-argument one, so the block runs once per
     * instance.
     */
    init {
        val binding = DeviceStatusBinding2.inflate(
                LayoutInflater.from(context),
                this,
                true
        )

        statusImage = binding.statusImage
        statusText = binding.statusText
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Constructor used for XML inflation; the style attribute and style resource both default to
     * 0, so no default style is applied.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    /**
     * Sets the icon and the localized caption in one step; every drawing branch of setDeviceState
     * goes through here, so the two views change together.
     */
    private fun showStatus(imageResId: Int, statusTextResId: Int) {
        statusImage.setImageResource(imageResId)
        // getText keeps any styled spans in the string resource, unlike getString.
        statusText.text = resources.getText(statusTextResId)
    }

    /**
     * Stores the mode before rendering, so a SWEEPING or SWEEPING_PAUSED status in the same call
     * already uses it; for example, updateState(MOP, SWEEPING) shows the cleaning icon with the
     * mopping caption.
     */
    fun updateState(mode: SweepType, state: RobotStatus) {
        cleaningMode = mode
        setDeviceState(state)
    }

    /**
     * Moving states, including BACK_HOME and BACK_TO_CHARGE, get the cleaning icon; CHARGING,
     * ONLINE, CHARGING_FOR_SWEEP and BATTERY_FULL get the charging icon; the other listed states
     * get the paused icon. A status without a branch falls into the empty else and leaves the
     * previous icon and caption on screen.
     */
    fun setDeviceState(state: RobotStatus) {
        when (state) {
            RobotStatus.OFFLINE ->
                showStatus(R.mipmap.activity_device_state_paused, R.string.device_status_offline)

            RobotStatus.CHARGING ->
                showStatus(
                        R.mipmap.activity_device_state_charging,
                        R.string.device_status_charging
                )

            RobotStatus.IDLE ->
                showStatus(R.mipmap.activity_device_state_paused, R.string.device_status_idle)

            // ONLINE reuses the charging icon; only its caption tells it apart from CHARGING.
            RobotStatus.ONLINE ->
                showStatus(
                        R.mipmap.activity_device_state_charging,
                        R.string.device_status_online
                )

            // The caption depends on the stored cleaningMode: MOP gives the mopping text, and any
            // other mode gives the cleaning text.
            RobotStatus.SWEEPING ->
                showStatus(
                        R.mipmap.activity_device_state_cleaning,
                        if (cleaningMode == SweepType.MOP)
                            R.string.device_status_mopping
                        else
                            R.string.device_status_cleaning
                )

            RobotStatus.BACK_HOME ->
                showStatus(
                        R.mipmap.activity_device_state_cleaning,
                        R.string.device_status_back_home
                )

            RobotStatus.DRAWING_SWEEP_PAUSED ->
                showStatus(
                        R.mipmap.activity_device_state_paused,
                        R.string.device_status_drawing_cleaning_paused
                )

            RobotStatus.DRAWING_SWEEP ->
                showStatus(
                        R.mipmap.activity_device_state_cleaning,
                        R.string.device_status_drawing_cleaning
                )

            RobotStatus.REGION_SWEEP_PAUSED ->
                showStatus(
                        R.mipmap.activity_device_state_paused,
                        R.string.device_status_region_cleaning_paused
                )

            RobotStatus.REGION_SWEEP ->
                showStatus(
                        R.mipmap.activity_device_state_cleaning,
                        R.string.device_status_region_cleaning
                )

            RobotStatus.SMART_SWEEP ->
                showStatus(
                        R.mipmap.activity_device_state_cleaning,
                        R.string.device_status_smart_sweep_cleaning
                )

            RobotStatus.SMART_SWEEP_PAUSE ->
                showStatus(
                        R.mipmap.activity_device_state_paused,
                        R.string.device_status_smart_sweep_paused
                )

            RobotStatus.SWEEP_SPOT_PAUSED ->
                showStatus(
                        R.mipmap.activity_device_state_paused,
                        R.string.device_status_sweep_spot_paused
                )

            RobotStatus.SWEEP_SPOT ->
                showStatus(
                        R.mipmap.activity_device_state_cleaning,
                        R.string.device_status_sweep_spot
                )

            // Uses the same MOP check as SWEEPING, paired with the paused icon and the paused
            // captions.
            RobotStatus.SWEEPING_PAUSED ->
                showStatus(
                        R.mipmap.activity_device_state_paused,
                        if (cleaningMode == SweepType.MOP)
                            R.string.device_status_mopping_paused
                        else
                            R.string.device_status_cleaning_paused
                )

            RobotStatus.CHARGING_FOR_SWEEP ->
                showStatus(
                        R.mipmap.activity_device_state_charging,
                        R.string.device_status_low_battery_charging
                )

            RobotStatus.SPEECH_UPDATING ->
                showStatus(
                        R.mipmap.activity_device_state_paused,
                        R.string.device_status_changing_voice
                )

            RobotStatus.BACK_HOME_PAUSED ->
                showStatus(
                        R.mipmap.activity_device_state_paused,
                        R.string.device_status_back_home_paused
                )

            RobotStatus.BATTERY_FULL ->
                showStatus(
                        R.mipmap.activity_device_state_charging,
                        R.string.device_status_charging_finished
                )

            RobotStatus.FIRMWARE_UPDATING ->
                showStatus(
                        R.mipmap.activity_device_state_paused,
                        R.string.device_status_firmware_updating
                )

            // Uses the cleaning icon, like BACK_HOME, rather than the charging icon used by
            // CHARGING_FOR_SWEEP.
            RobotStatus.BACK_TO_CHARGE ->
                showStatus(
                        R.mipmap.activity_device_state_cleaning,
                        R.string.device_status_low_battery_backing_to_charge
                )

            // Both captions share the paused icon. MANUAL_CONTROL set through setManualControl
            // gives the manual sweep text; any other mode, including the default NONE, gives the
            // move-to text.
            RobotStatus.MANUAL_MOVE -> {
                if (manualControl == MapEditMode.MANUAL_CONTROL) {
                    showStatus(
                            R.mipmap.activity_device_state_paused,
                            R.string.device_status_manual_sweep
                    )
                } else {
                    showStatus(
                            R.mipmap.activity_device_state_paused,
                            R.string.device_status_move_to
                    )
                }
            }

            RobotStatus.RECOVER_LOCALIZATION ->
                showStatus(
                        R.mipmap.activity_device_state_paused,
                        R.string.device_status_relocalizing
                )

            RobotStatus.UNKNOWN ->
                showStatus(R.mipmap.activity_device_state_paused, R.string.device_status_unknown)


            RobotStatus.CONNECTING ->
                showStatus(R.mipmap.activity_device_state_paused, R.string.device_status_connecting)

            RobotStatus.AUTO_EXPLORING -> showStatus(
                    R.mipmap.activity_device_state_cleaning,
                    R.string.device_status_auto_exploring
            )

            RobotStatus.AUTO_EXPLORING_PAUSED -> showStatus(
                    R.mipmap.activity_device_state_paused,
                    R.string.device_status_auto_exploring_paused
            )

            RobotStatus.EDGE_SWEEPING -> showStatus(
                    R.mipmap.activity_device_state_cleaning,
                    R.string.device_status_edge_sweeping
            )

            RobotStatus.EDGE_SWEEPING_PAUSED -> showStatus(
                    R.mipmap.activity_device_state_paused,
                    R.string.device_status_edge_sweeping_paused
            )

            else -> {
            }
        }
    }

    /**
     * Only stores the mode; the display changes at the next setDeviceState or updateState call,
     * and only if that status is MANUAL_MOVE.
     */
    fun setManualControl(mode: MapEditMode) {
        this.manualControl = mode
    }
}
