/*
 * Renders the device control bar of a robot vacuum: return-home, more-functions and clean controls
 * whose icons and labels follow the last RobotStatus given to it. Taps on the text labels, the two
 * image buttons and the clean button all funnel into private helpers that call the
 * ActivityCallbackD delegate, and decide nothing themselves. setButtonByDeviceState stores the
 * status before it redraws. refreshButtonState and every setVisibility call redraw from that
 * stored status, so a later redraw overwrites any icon or text changed from outside. The delegate
 * is held weakly and must be assigned after construction, or every tap does nothing.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.map.ActivityCallbackD
import app.ui.binding.VacuumOperationBinding
import helper.ActionHelper
import app.mqtt.model.RobotStatus
import java.lang.ref.WeakReference

/**
 * Acts as its own listener for both custom button types, so all click routing stays inside this
 * class and reaches the host only through the delegate.
 */
class VacuumOperationWidget : FrameLayout,
    VacuumOperationImageButton.ImageButtonListener,
    VacuumOperationCleanButton.ClickListener {
    /**
     * Only release() uses this helper in this class.
     */
    private val actionHelper = ActionHelper()
    private val textBackHome: TextView
    /**
     * Public so callers can change the label, but the next redraw from deviceState writes over
     * such changes.
     */
    val textMoreFunc: TextView
    private val imageBackHome: VacuumOperationImageButton
    val imageMoreFunc: VacuumOperationImageButton
    private val buttonSweep: VacuumOperationCleanButton

    /**
     * Held weakly so the widget does not keep the host alive. While this is null, or once its
     * target has been collected, every tap is silently dropped.
     */
    var delegate: WeakReference<ActivityCallbackD>? = null
    /**
     * Starts as ONLINE, so a redraw before any status arrives shows the ONLINE layout:
     * more-functions icon, charge_normal icon and the clean label.
     */
    private var deviceState = RobotStatus.ONLINE

    /**
     * Chains to the three-argument constructor with defStyleAttr 0, which then chains to the
     * four-argument one with defStyleRes 0.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    /**
     * Only this constructor accepts a null AttributeSet. All the view fields are assigned here
     * from the binding, so they can be non-null vals.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        // With attachToRoot true, the layout's views become children of this FrameLayout, and the
        // returned binding holds direct references to them.
        val dataBinding: VacuumOperationBinding = VacuumOperationBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )

        textBackHome = dataBinding.textBackHome
        textMoreFunc = dataBinding.textMoreFunc
        imageBackHome = dataBinding.imageBackHome
        imageMoreFunc = dataBinding.imageMoreFunc
        buttonSweep = dataBinding.buttonSweep

        // The two text labels trigger the same actions as their image buttons, so a tap on the
        // label or on the icon gives one delegate call.
        textBackHome.setOnClickListener { backHome() }
        textMoreFunc.setOnClickListener { openMoreFunc() }

        // The buttons get weak references to this widget, so they do not keep it alive. Both image
        // buttons share one listener, and onClick tells them apart.
        imageBackHome.setListener(WeakReference(this))
        imageMoreFunc.setListener(WeakReference(this))
        buttonSweep.setListener(WeakReference(this))
    }

    /**
     * Reads the delegate at tap time rather than at setup, so a delegate assigned after
     * construction still receives the call.
     */
    private fun backHome() {
        delegate?.get()?.onBackHome()
    }

    private fun openMoreFunc() {
        delegate?.get()?.onMoreFunc()
    }

    /**
     * Compares the clicked view with the two image-button fields. Any other
     * VacuumOperationImageButton that reports here is ignored.
     */
    override fun onClick(view: VacuumOperationImageButton) {
        if (view == imageBackHome) {
            backHome()
        } else if (view == imageMoreFunc) {
            openMoreFunc()
        }
    }

    /**
     * Reports the tap with no arguments: whether it means clean, pause or resume is not passed on,
     * so the delegate must know the robot's status itself.
     */
    override fun onClicked(view: VacuumOperationCleanButton) {
        if (view == buttonSweep) {
            delegate?.get()?.onCleanClicked()
        }
    }

    /**
     * Clears the held ActionHelper only. The delegate, the listeners and the stored deviceState
     * stay as they are.
     */
    fun release() {
        actionHelper.clear()
    }

    /**
     * Redraws from the stored status without changing it. Useful after something has overwritten
     * an icon or label.
     */
    fun refreshButtonState() {
        setButtonByDeviceState(deviceState)
    }

    /**
     * Each branch sets five things: the more-functions icon and label, the return-home icon and
     * label, and the clean button's text. Clean-button text follows the status: running modes
     * (SWEEPING, SMART_SWEEP, spot, region, drawing, edge, exploring, BACK_TO_CHARGE,
     * CHARGING_FOR_SWEEP) get the pause string, their paused forms get resume, and idle, charging,
     * returning, offline and updating states get clean.
     */
    fun setButtonByDeviceState(deviceState: RobotStatus) {
        // Stored before the when, so refreshButtonState and setVisibility can replay it. It is
        // stored even for a status the when does not list; that status then draws nothing, and the
        // views keep whatever they showed before.
        this.deviceState = deviceState
        when (deviceState) {
            // Drawing sweep running: track icon, the drawing-sweep label and pause. Its paused
            // form below uses a different more-functions string but the same icon.
            RobotStatus.DRAWING_SWEEP -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_track_selected)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_drawing_sweep)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_pause)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.DRAWING_SWEEP_PAUSED -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_track_selected)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.device_status_drawing_cleaning_paused)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_resume)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            // Spot cleaning keeps the same more-functions label whether running or paused. Only
            // the clean button changes, from pause to resume.
            RobotStatus.SWEEP_SPOT -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_spot_selected)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_button_spot_clean)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_pause)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.SWEEP_SPOT_PAUSED -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_spot_selected)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_button_spot_clean)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_resume)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            // Region sweep works like drawing sweep: the area icon in both states, but the paused
            // state swaps in its own paused label.
            RobotStatus.REGION_SWEEP -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_area_selected)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_button_region_sweep)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_pause)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.REGION_SWEEP_PAUSED -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_area_selected)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.device_status_region_cleaning_paused)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_resume)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            // Returning to charge: the clean button shows pause. The return-home label uses
            // device_status_back_home_paused, which only this state and BACK_HOME use. The
            // return-home icon stays charge_normal.
            RobotStatus.BACK_TO_CHARGE -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_pause)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_back_home_paused)
            }
            // Only state that uses the charge_pause icon. It shares the back_home_paused label
            // with BACK_TO_CHARGE, but the clean button reads clean instead of pause.
            RobotStatus.BACK_HOME -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_pause)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_back_home_paused)
            }
            // Paused return draws the same as IDLE: the label goes back to recharge and the icon
            // back to charge_normal.
            RobotStatus.BACK_HOME_PAUSED -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            // BATTERY_FULL, CHARGING and CHARGING_FOR_SWEEP are the only states with the
            // charge_charging icon. The first two show clean.
            RobotStatus.BATTERY_FULL -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_charging)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.CHARGING -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_charging)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            // Unlike CHARGING, this shows pause on the clean button: for example,
            // CHARGING_FOR_SWEEP gives the charging icon, the more label and pause.
            RobotStatus.CHARGING_FOR_SWEEP -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_charging)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_pause)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            // Uses the spot icon with the move-to label and clean, so moving by hand looks like a
            // spot selection without a pause option.
            RobotStatus.MANUAL_MOVE -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_spot_selected)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_text_func_move_to)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            // IDLE through UNKNOWN below, plus RECOVER_LOCALIZATION, all draw the same neutral
            // layout: more-functions icon and label, charge_normal, clean and recharge.
            RobotStatus.IDLE -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.ONLINE -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.OFFLINE -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.FIRMWARE_UPDATING -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.SPEECH_UPDATING -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.CONNECTING -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.UNKNOWN -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            // Plain sweeping keeps the neutral more-functions icon and label. Only the clean
            // button switches to pause, and to resume when paused.
            RobotStatus.SWEEPING -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_pause)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.SWEEPING_PAUSED -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_resume)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.SMART_SWEEP -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_pause)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.SMART_SWEEP_PAUSE -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_resume)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.RECOVER_LOCALIZATION -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_func)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_clean)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            // Auto exploring and edge sweeping mark the mode through the more-functions icon only.
            // The label stays the generic more string.
            RobotStatus.AUTO_EXPLORING -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_auto_exploring)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_pause)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.AUTO_EXPLORING_PAUSED -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_auto_exploring)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_resume)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.EDGE_SWEEPING -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_edge_sweeping)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_pause)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            RobotStatus.EDGE_SWEEPING_PAUSED -> {
                this.imageMoreFunc.setImageResource(R.mipmap.activity_device_more_edge_sweeping)
                this.imageBackHome.setImageResource(R.mipmap.activity_device_charge_normal)
                this.textMoreFunc.text =
                    resources.getString(R.string.activity_device_control_button_more)
                this.buttonSweep.text =
                    resources.getString(R.string.activity_device_control_button_resume)
                this.textBackHome.text =
                    resources.getString(R.string.device_status_recharge)
            }
            else -> {}
        }
    }

    /**
     * Changes the icon without updating deviceState, so the next refreshButtonState or
     * setVisibility call replaces it with the stored status's icon.
     */
    fun setMoreFuncImageResource(resid: Int) {
        imageMoreFunc.setImageResource(resid)
    }

    /**
     * Runs for any visibility value, including GONE, so showing or hiding the bar redraws it from
     * deviceState.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        // Called after super, so the redraw reverses any change made to the public imageMoreFunc
        // or textMoreFunc while the bar was hidden.
        setButtonByDeviceState(deviceState)
    }
}
