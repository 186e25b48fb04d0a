/*
 * A control bar with home, more and sweep controls that forwards each click to a PlaybackControl
 * delegate. The delegate is held weakly, so the widget never keeps it alive. If no delegate is
 * set, or it has been collected, clicks do nothing. setButtonByDeviceState turns a robot status
 * into the sweep button's label and into sweepButtonStatus, which outside code can read but only
 * this method sets.
 */
package ai.taldabex.android.app.views.device.vacuum

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import app.device.config.PlaybackControl
import app.device.config.SweepCommand
import app.ui.binding.WidgetDeviceOperationApp2Binding
import app.mqtt.model.RobotStatus
import app.mqtt.model.RobotStatus.*
import java.lang.ref.WeakReference

class VacuumSweepOperationWidgetApp2(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
    : FrameLayout(context, attrs, defStyleAttr, defStyleRes), View.OnClickListener {

    /**
     * The caller must keep its own strong reference to the delegate, or clicks stop reaching it
     * once it is garbage-collected.
     */
    var delegate: WeakReference<PlaybackControl>? = null
    /**
     * Stays SWEEP until setButtonByDeviceState maps a status that changes it.
     */
    var sweepButtonStatus = SweepCommand.SWEEP
        private set

    private val homeIcon: ImageView
    private val moreIcon: ImageView

    private val sweepButton: Button

    init {
        val binding = WidgetDeviceOperationApp2Binding.inflate(LayoutInflater.from(context), this, true)
        homeIcon = binding.homeImage
        moreIcon = binding.moreImage
        sweepButton = binding.sweepButton

        // The widget itself is the single listener for all three views; onClick tells them apart
        // by view id.
        homeIcon.setOnClickListener(this)
        moreIcon.setOnClickListener(this)
        sweepButton.setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    override fun onClick(view: View?) {
        // A null view or an unlisted id falls through to the empty branch.
        when (view?.id) {
            R.id.image_more -> delegate?.get()?.stop()
            R.id.image_home -> delegate?.get()?.pause()
            R.id.button_sweep -> delegate?.get()?.start()
            else -> {}
        }
    }

    /**
     * For example, SWEEPING sets the pause label and PAUSE, and SWEEPING_PAUSED sets the resume
     * label and RESUME. A status outside the three groups leaves both the label and the status
     * unchanged.
     */
    fun setButtonByDeviceState(state: RobotStatus) {
        when (state) {
            IDLE, CHARGING, BATTERY_FULL, BACK_HOME, RECOVER_LOCALIZATION,
            MANUAL_MOVE, UNKNOWN, BACK_HOME_PAUSED,
            ONLINE, OFFLINE, FIRMWARE_UPDATING, SPEECH_UPDATING, CONNECTING -> {
                sweepButton.text = resources.getString(R.string.activity_device_control_button_clean)
                sweepButtonStatus = SweepCommand.SWEEP
            }

            CHARGING_FOR_SWEEP, BACK_TO_CHARGE, SWEEPING, SWEEP_SPOT, REGION_SWEEP, DRAWING_SWEEP, SMART_SWEEP, AUTO_EXPLORING, EDGE_SWEEPING -> {
                sweepButton.text = resources.getString(R.string.activity_device_control_button_pause)
                sweepButtonStatus = SweepCommand.PAUSE
            }

            SWEEPING_PAUSED, SWEEP_SPOT_PAUSED, REGION_SWEEP_PAUSED, DRAWING_SWEEP_PAUSED, SMART_SWEEP_PAUSE, AUTO_EXPLORING_PAUSED, EDGE_SWEEPING_PAUSED -> {
                sweepButton.text = resources.getString(R.string.activity_device_control_button_resume)
                sweepButtonStatus = SweepCommand.RESUME
            }

            else -> {}
        }
    }
}
