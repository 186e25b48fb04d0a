/*
 * A FrameLayout that shows the robot's fan mode as one icon and, when the icon is tapped, swaps it
 * for a panel of four mode options. The constructor inflates the layout, routes taps on all five
 * clickable views to a single onClick, and starts with the panel hidden and NORMAL displayed. A
 * tap on an option reports the chosen FanMode to the delegate and closes the panel. onClick never
 * calls setFanMode, so the shown mode changes only when a caller passes the new mode to
 * setFanMode.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.map.ActivityCallbackR
import app.mqtt.model.FanMode
import app.robot.BuildFlavor
import app.ui.binding.VacuumFanModeBinding
import java.lang.ref.WeakReference

class VacuumFanModeWidget: FrameLayout, View.OnClickListener {
    /**
     * Held weakly, so the widget does not keep the callback object alive; when this is null or the
     * referent is cleared, taps still open and close the panel but no callback is made.
     */
    var delegate: WeakReference<ActivityCallbackR>? = null
        set(value) {
            field = value
        }

    // UI objects
    private var fanModeImage: ImageView
    /**
     * Holds the four option texts and is visible exactly when the icon is gone.
     */
    private var modeSetLayout: ConstraintLayout
    /**
     * Options 1 to 4 stand for SILENCE, NORMAL, HIGH and FULL in both onClick and setFanMode.
     */
    private var fanMode1Text: TextView
    private var fanMode2Text: TextView
    private var fanMode3Text: TextView
    private var fanMode4Text: TextView

    /**
     * The XML inflation constructor; it passes zero for both default-style arguments. The
     * four-argument FrameLayout constructor it calls needs API level 21 or later.
     */
    constructor(context: Context, attrs: AttributeSet): this(context, attrs, 0, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) {
        val inflater = LayoutInflater.from(context)
        // With attachToParent set to true, the inflated layout becomes a child of this
        // FrameLayout.
        val view = VacuumFanModeBinding.inflate(inflater, this, true)

        // Initialize UI objects
        fanModeImage = view.imageFanMode
        modeSetLayout = view.layoutModeSet
        fanMode1Text = view.textFanMode1
        fanMode2Text = view.textFanMode2
        fanMode3Text = view.textFanMode3
        fanMode4Text = view.textFanMode4

        // All five views share one listener, so onClick can tell them apart only through the R.id
        // values of the inflated views.
        fanModeImage.setOnClickListener(this)
        fanMode1Text.setOnClickListener(this)
        fanMode2Text.setOnClickListener(this)
        fanMode3Text.setOnClickListener(this)
        fanMode4Text.setOnClickListener(this)

        // Initial state: the icon shows NORMAL and the panel is hidden until the first tap.
        setSettingVisibility(false)
        setFanMode(FanMode.NORMAL)
    }

    override fun onClick(v: View?) {
        if (v == null)
            return

        // Ids that match no branch do nothing.
        when (v.id) {
            R.id.image_fan_mode -> {
                delegate?.get()?.onFanModeSettingClick()
                // The delegate is notified first, and the panel opens even when there is no
                // delegate.
                setSettingVisibility(true)
            }
            R.id.text_fan_mode_1 -> {
                // The panel closes with the icon unchanged, so it still shows the old mode until
                // setFanMode is called.
                delegate?.get()?.onFanModeSelected(FanMode.SILENCE)
                setSettingVisibility(false)
            }
            R.id.text_fan_mode_2 -> {
                delegate?.get()?.onFanModeSelected(FanMode.NORMAL)
                setSettingVisibility(false)
            }
            R.id.text_fan_mode_3 -> {
                delegate?.get()?.onFanModeSelected(FanMode.HIGH)
                setSettingVisibility(false)
            }
            R.id.text_fan_mode_4 -> {
                delegate?.get()?.onFanModeSelected(FanMode.FULL)
                setSettingVisibility(false)
            }
        }
    }

    /**
     * Both colors are computed again on every call from the build flavor.
     */
    fun setFanMode(fanMode: FanMode) {
        // In the gray style, the selected text uses the color resource; in every other style it is
        // white.
        val activatedTextColor = if (BuildFlavor.instance.isGrayTextStyle()) {
            // Context.getColor exists only from API 23, so older devices fall back to
            // Resources.getColor.
            if (Build.VERSION.SDK_INT < 23) {
                this.context.resources.getColor(R.color.activity_device_widget_fan_direction_text_unselected)
            } else {
                this.context.getColor(R.color.activity_device_widget_fan_direction_text_unselected)
            }
        } else Color.WHITE
        // The gray flag is checked before the red one, so gray wins if both are set. For example,
        // in the default flavor the selected text is white and the unselected text uses the color
        // resource, while in the gray flavor the selected text takes that resource and the
        // unselected text is fixed gray.
        val inactivatedTextColor = if (BuildFlavor.instance.isGrayTextStyle()) {
            Color.parseColor("#808080") // Gray
        } else if (BuildFlavor.instance.isRedTextStyle()) {
            Color.parseColor("#E20026") // E20026 red
        } else {
            if (Build.VERSION.SDK_INT < 23) {
                this.context.resources.getColor(R.color.activity_device_widget_fan_direction_text_unselected)
            } else {
                this.context.getColor(R.color.activity_device_widget_fan_direction_text_unselected)
            }
        }

        // Each branch sets all four options, so exactly one has the selected drawable and the
        // activated color, and the icon takes the image with the same number.
        when (fanMode) {
            FanMode.SILENCE -> {
                fanModeImage.setImageResource(R.mipmap.activity_device_fan_mode_1)
                fanMode1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_1_selected, 0, 0)
                fanMode1Text.setTextColor(activatedTextColor)
                fanMode2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_2_unselected, 0, 0)
                fanMode2Text.setTextColor(inactivatedTextColor)
                fanMode3Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_3_unselected, 0, 0)
                fanMode3Text.setTextColor(inactivatedTextColor)
                fanMode4Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_4_unselected, 0, 0)
                fanMode4Text.setTextColor(inactivatedTextColor)
            }

            FanMode.NORMAL -> {
                fanModeImage.setImageResource(R.mipmap.activity_device_fan_mode_2)
                fanMode1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_1_unselected, 0, 0)
                fanMode1Text.setTextColor(inactivatedTextColor)
                fanMode2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_2_selected, 0, 0)
                fanMode2Text.setTextColor(activatedTextColor)
                fanMode3Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_3_unselected, 0, 0)
                fanMode3Text.setTextColor(inactivatedTextColor)
                fanMode4Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_4_unselected, 0, 0)
                fanMode4Text.setTextColor(inactivatedTextColor)
            }

            FanMode.HIGH -> {
                fanModeImage.setImageResource(R.mipmap.activity_device_fan_mode_3)
                fanMode1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_1_unselected, 0, 0)
                fanMode1Text.setTextColor(inactivatedTextColor)
                fanMode2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_2_unselected, 0, 0)
                fanMode2Text.setTextColor(inactivatedTextColor)
                fanMode3Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_3_selected, 0, 0)
                fanMode3Text.setTextColor(activatedTextColor)
                fanMode4Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_4_unselected, 0, 0)
                fanMode4Text.setTextColor(inactivatedTextColor)
            }

            FanMode.FULL -> {
                fanModeImage.setImageResource(R.mipmap.activity_device_fan_mode_4)
                fanMode1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_1_unselected, 0, 0)
                fanMode1Text.setTextColor(inactivatedTextColor)
                fanMode2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_2_unselected, 0, 0)
                fanMode2Text.setTextColor(inactivatedTextColor)
                fanMode3Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_3_unselected, 0, 0)
                fanMode3Text.setTextColor(inactivatedTextColor)
                fanMode4Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_fan_mode_4_selected, 0, 0)
                fanMode4Text.setTextColor(activatedTextColor)
            }

            else -> {
            }
        }
    }

    /**
     * The icon and the panel always take opposite states; GONE also removes the hidden view from
     * the layout.
     */
    fun setSettingVisibility(visible: Boolean) {
        fanModeImage.visibility = if (!visible) { View.VISIBLE } else { View.GONE }
        modeSetLayout.visibility = if (visible) { View.VISIBLE } else { View.GONE }
    }
}
