/*
 * Shows a manual-drive panel for the robot: a steering wheel plus back-home and back-to-manual
 * controls, each reachable by its text label or its image button. Taps and steering gestures are
 * not acted on here. They are forwarded to the MapTouchListener held in delegate, and dropped if
 * no delegate is set or it has been collected. The steering callback turns the wheel angle into
 * one of four direction codes before forwarding. The owner calls setButtonByDeviceState as the
 * robot status changes so the back-home pair reflects it.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import app.map.MapTouchListener

import app.mqtt.model.RobotStatus

import app.ui.binding.VacuumOperationManualControlBinding

import java.lang.ref.WeakReference

/**
 * Implements both listener interfaces itself, so the child views call straight back into this
 * widget rather than into separate listener objects.
 */
class VacuumManualControlWidget : FrameLayout, VacuumOperationImageButton.ImageButtonListener, SDPSteeringWheelView.OnSteeringListener {

    /**
     * All view fields are lateinit and set only in the four-argument constructor; the two shorter
     * constructors delegate to it, so every construction path fills them before any method can use
     * them.
     */
    private lateinit var backHomeText: TextView
    private lateinit var backHomeImage: VacuumOperationImageButton

    private lateinit var backManualText: TextView
    private lateinit var backManualImage: VacuumOperationImageButton

    private lateinit var sweepWheel: SDPSteeringWheelView

    /**
     * Held weakly so the widget does not keep the listener alive; once it is collected, every
     * request and steering event becomes a no-op. Nothing is forwarded until it is assigned after
     * construction.
     */
    var delegate: WeakReference<MapTouchListener>? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        // attachToRoot is true, so the inflated layout is added as a child of this FrameLayout.
        val binding = VacuumOperationManualControlBinding.inflate(LayoutInflater.from(context), this, true)

        backHomeText = binding.textBackHomeManualControl
        backHomeImage = binding.imageBackHomeManualControl
        backManualText = binding.textBackManualControl
        backManualImage = binding.imageBackManualControl

        sweepWheel = binding.buttonSweepManualControl
        // Configures the wheel through chained setters and registers this widget, so the wheel's
        // gestures arrive in onSteering.
        sweepWheel.setDuration(200L)
                .setSteeringListener(this)
                .setInterpolator(OvershootInterpolator())

        // The text label and the image button of each pair lead to the same request method, so
        // changing what a tap does belongs in requestBackHome or requestBackToManualControl.
        backHomeText.setOnClickListener { view ->
            onBackHomeClick(view)
        }

        backManualText.setOnClickListener { view ->
            onManualControlClick(view)
        }

        // The image buttons take the listener as a WeakReference and report taps through
        // onClick(VacuumOperationImageButton).
        backHomeImage.setListener(WeakReference(this))
        backManualImage.setListener(WeakReference(this))
    }

    /**
     * Defaults defStyleAttr and then defStyleRes to 0 by chaining through the three-argument
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    private fun onBackHomeClick(view: View) {
        requestBackHome()
    }

    private fun onManualControlClick(view: View) {
        requestBackToManualControl()
    }

    /**
     * Request back to manual mode
     */
    private fun requestBackToManualControl() {
        // Resolves the weak reference on each call; the ?. chain skips the call when delegate is
        // null or cleared.
        delegate?.get()?.onBackManualRequested()
    }

    /**
     * Request back home
     */
    private fun requestBackHome() {
        delegate?.get()?.onBackHomeRequested()
    }

    /**
     * Splits the angle into four bands and forwards a direction code with force and acceleration:
     * -45..45 gives 0, -135..-46 gives 1, 46..134 gives 2, and -180..-136 or 135..180 gives 3. The
     * last argument is false only at exactly 90 or -90. Worked: 30 fails the outer test and sends
     * 0; -100 passes it, misses the left and 46..134 ranges, and sends 1 with true; 90 sends 2
     * with false. An angle below -180 or above 180 matches no branch and sends nothing.
     */
    override fun onSteering(view: SDPSteeringWheelView?, angle: Int, distance: Int, strength: Int, force: Double, acceleration: Double) {
        // Returns before any range test when there is no live delegate, so steering with no
        // listener does nothing.
        val delegate = delegate?.get() ?: return
        // True for angles up to -46 or from 46 upward, so the else branch covers exactly -45..45.
        if (angle < -45 || angle >= 46) {
            if (angle in -180..-136 || angle in 135..180) {
                // left
                delegate.onDirectionTouch(3, force, acceleration, true)
            } else if (angle in 46..134) {
                // backward
                delegate.onDirectionTouch(2, force, acceleration, angle != 90)
            } else if (angle in -135..-46) {
                // forward
                delegate.onDirectionTouch(1, force, acceleration, angle != -90)
            }
        } else {
            // right
            delegate.onDirectionTouch(0, force, acceleration, true)
        }
    }

    /**
     * Identifies the sender by comparing it with the two stored buttons; any other button is
     * ignored.
     */
    override fun onClick(view: VacuumOperationImageButton) {
        if (view == backHomeImage) {
            requestBackHome()
        } else if (view == backManualImage) {
            requestBackToManualControl()
        }
    }

    /**
     * Set back home ui operation button state by current device operation state
     */
    fun setButtonByDeviceState(state: RobotStatus) {
        // Only the back-home image and label change; the manual-control pair is left as it is.
        // There are four outcomes. CHARGING, BATTERY_FULL and CHARGING_FOR_SWEEP get the charging
        // icon with the recharge label. BACK_HOME gets the pause icon with the back_home_paused
        // label. BACK_TO_CHARGE gets the normal icon with the back_home_paused label. Every other
        // listed state gets the normal icon with the recharge label. A RobotStatus value not
        // listed falls to else and leaves both views unchanged.
        when (state) {
            RobotStatus.IDLE -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.CHARGING -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_charging)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.BATTERY_FULL -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_charging)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.CHARGING_FOR_SWEEP -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_charging)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.BACK_TO_CHARGE -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_back_home_paused)
            }
            RobotStatus.BACK_HOME -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_pause)
                backHomeText.text = resources.getString(R.string.device_status_back_home_paused)
            }
            RobotStatus.SWEEPING -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.SWEEPING_PAUSED -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.RECOVER_LOCALIZATION -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.MANUAL_MOVE -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.UNKNOWN -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.SWEEP_SPOT -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.SWEEP_SPOT_PAUSED -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            // BACK_HOME_PAUSED takes the default pair, not the one used for BACK_HOME.
            RobotStatus.BACK_HOME_PAUSED -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.REGION_SWEEP -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.REGION_SWEEP_PAUSED -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.DRAWING_SWEEP -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.DRAWING_SWEEP_PAUSED -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.SMART_SWEEP -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }

            RobotStatus.SMART_SWEEP_PAUSE -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.ONLINE -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.OFFLINE -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.FIRMWARE_UPDATING -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.SPEECH_UPDATING -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.CONNECTING -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.AUTO_EXPLORING -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.AUTO_EXPLORING_PAUSED -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.EDGE_SWEEPING -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.EDGE_SWEEPING_PAUSED -> {
                backHomeImage.setImageResource(R.mipmap.activity_device_charge_normal)
                backHomeText.text = resources.getString(R.string.device_status_recharge)
            }
            else -> {}
        }
    }

    companion object

}
