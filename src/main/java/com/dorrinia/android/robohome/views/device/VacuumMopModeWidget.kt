/*
 * Shows the current mop mode as an image and, on tap, swaps it for a panel of five options, the
 * FanSpeed values NONE through MAX. The image opens the panel only while mopInstalled is true;
 * otherwise a toast is shown. Picking an option reports it to the MapChangeListener in delegate
 * and closes the panel, but does not move the highlight. The displayed mode changes only when the
 * owner calls setMopMode. Flipping mopInstalled redraws the stored mode, so the image switches
 * between its normal and disabled variants.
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

import app.map.MapChangeListener

import app.mqtt.model.FanSpeed

import app.robot.BuildFlavor

import app.ui.AppHelper

import app.ui.binding.WidgetVacuumMopModeBinding

import java.lang.ref.WeakReference

/**
 * One onClick serves the image and all five options, telling them apart by view id.
 */
class VacuumMopModeWidget : FrameLayout, View.OnClickListener {

    /**
     * Last mode passed to setMopMode, kept so the mopInstalled setter can redraw it; starts at
     * NONE.
     */
    private var mopMode: FanSpeed = FanSpeed.NONE

    private lateinit var modeImage: ImageView
    private lateinit var settingsLayout: ConstraintLayout
    private lateinit var textNone: TextView
    private lateinit var textSlow: TextView
    private lateinit var textNormal: TextView
    private lateinit var textFast: TextView
    private lateinit var textMax: TextView

    /**
     * Held weakly, so requests are dropped silently when none is set or the listener has been
     * collected.
     */
    var delegate: WeakReference<MapChangeListener>? = null

    /**
     * The initializer writes the backing field directly without running the setter, so setMopMode
     * is not reached before the lateinit views exist. Later assignments redraw with the stored
     * mode.
     */
    var mopInstalled = false
        set(value) {
            field = value
            setMopMode(mopMode)
        }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout.
        val binding = WidgetVacuumMopModeBinding.inflate(LayoutInflater.from(context), this, true)

        modeImage = binding.imageMopMode
        settingsLayout = binding.layoutModeSet

        textNone = binding.textNone
        textSlow = binding.textSlow
        textNormal = binding.textNormal
        textFast = binding.textFast
        textMax = binding.textMax

        modeImage.setOnClickListener(this)

        textNone.setOnClickListener(this)
        textSlow.setOnClickListener(this)
        textNormal.setOnClickListener(this)
        textFast.setOnClickListener(this)
        textMax.setOnClickListener(this)

        // Starts with the image visible and the panel gone, then draws NONE. Because mopInstalled
        // is still false, the image uses its disabled variant.
        setSettingVisibility(false)
        setMopMode(mopMode)
    }

    /**
     * Passes 0 for both defStyleAttr and defStyleRes.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    /**
     * Invoke when mop view clicked
     */
    override fun onClick(view: View?) {
        if (view == null) return
        // Dispatches on resource id; a view carrying none of these ids does nothing.
        when (view.id) {
            R.id.image_mop_mode -> {
                // The panel opens and the listener is notified only when a mop is installed.
                if (mopInstalled) {
                    setSettingVisibility(true)
                    delegate?.get()?.onMopSettingRequested()
                } else {
                    // Mop not installed
                    AppHelper.showToast(context, R.string.activity_device_warning_mop_not_installed)
                }
            }
            R.id.text_none -> {
                // Reports the choice but leaves mopMode and the highlight unchanged; the owner
                // must call setMopMode to show it.
                delegate?.get()?.onMopModeSelected(FanSpeed.NONE)
                setSettingVisibility(false)
            }
            R.id.text_slow -> {
                delegate?.get()?.onMopModeSelected(FanSpeed.SLOW)
                setSettingVisibility(false)
            }
            R.id.text_normal -> {
                delegate?.get()?.onMopModeSelected(FanSpeed.NORMAL)
                setSettingVisibility(false)
            }
            R.id.text_fast -> {
                delegate?.get()?.onMopModeSelected(FanSpeed.FAST)
                setSettingVisibility(false)
            }
            R.id.text_max -> {
                delegate?.get()?.onMopModeSelected(FanSpeed.MAX)
                setSettingVisibility(false)
            }
        }
    }

    fun setMopMode(mode: FanSpeed) {
        // Stored before the when, so even a FanSpeed with no branch here becomes the mode the
        // mopInstalled setter redraws.
        mopMode = mode
        // Colors are resolved on every call from the build flavor. With gray text style, the
        // selected color is the resource color; otherwise it is white. Below API 23 the
        // Resources.getColor overload is used, and from API 23 on Context.getColor.
        val selectedColor = if (BuildFlavor.instance.isGrayTextStyle())
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) context.resources.getColor(R.color.activity_device_widget_fan_direction_text_unselected) else context.getColor(R.color.activity_device_widget_fan_direction_text_unselected)
        else Color.WHITE

        // Gray style is tested first, so it wins when red style also reports true; with neither,
        // the resource color is used.
        val unselectedColor = if (BuildFlavor.instance.isGrayTextStyle())
            Color.parseColor("#808080")
        else if (BuildFlavor.instance.isRedTextStyle())
            Color.parseColor("#E20026")
        else
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) context.resources.getColor(R.color.activity_device_widget_fan_direction_text_unselected) else context.getColor(R.color.activity_device_widget_fan_direction_text_unselected)

        // Each branch sets the image for that mode, choosing the disabled variant when no mop is
        // installed. It then gives exactly one option its selected icon and selectedColor, and the
        // other four their unselected icon and unselectedColor. Worked: setMopMode(FAST) with
        // mopInstalled false shows the disabled fast image and highlights only textFast. Any other
        // FanSpeed reaches else and leaves every view as it was.
        when (mode) {
            FanSpeed.NONE -> {
                modeImage.setImageResource(if (mopInstalled) R.mipmap.activity_device_mop_mode_none else R.mipmap.activity_device_mop_mode_disabled_none)
                // Passing 0 for left, right and bottom clears those drawables, so each option
                // shows only an icon above its text.
                textNone.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_selected_none, 0, 0)
                textNone.setTextColor(selectedColor)
                textSlow.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_slow, 0, 0)
                textSlow.setTextColor(unselectedColor)
                textNormal.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_normal, 0, 0)
                textNormal.setTextColor(unselectedColor)
                textFast.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_fast, 0, 0)
                textFast.setTextColor(unselectedColor)
                textMax.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_max, 0, 0)
                textMax.setTextColor(unselectedColor)
            }
            FanSpeed.SLOW -> {
                modeImage.setImageResource(if (mopInstalled) R.mipmap.activity_device_mop_mode_slow else R.mipmap.activity_device_mop_mode_disabled_slow)
                textNone.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_none, 0, 0)
                textNone.setTextColor(unselectedColor)
                textSlow.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_selected_slow, 0, 0)
                textSlow.setTextColor(selectedColor)
                textNormal.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_normal, 0, 0)
                textNormal.setTextColor(unselectedColor)
                textFast.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_fast, 0, 0)
                textFast.setTextColor(unselectedColor)
                textMax.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_max, 0, 0)
                textMax.setTextColor(unselectedColor)
            }
            FanSpeed.NORMAL -> {
                modeImage.setImageResource(if (mopInstalled) R.mipmap.activity_device_mop_mode_normal else R.mipmap.activity_device_mop_mode_disabled_normal)
                textNone.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_none, 0, 0)
                textNone.setTextColor(unselectedColor)
                textSlow.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_slow, 0, 0)
                textSlow.setTextColor(unselectedColor)
                textNormal.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_selected_normal, 0, 0)
                textNormal.setTextColor(selectedColor)
                textFast.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_fast, 0, 0)
                textFast.setTextColor(unselectedColor)
                textMax.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_max, 0, 0)
                textMax.setTextColor(unselectedColor)
            }
            FanSpeed.FAST -> {
                modeImage.setImageResource(if (mopInstalled) R.mipmap.activity_device_mop_mode_fast else R.mipmap.activity_device_mop_mode_disabled_fast)
                textNone.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_none, 0, 0)
                textNone.setTextColor(unselectedColor)
                textSlow.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_slow, 0, 0)
                textSlow.setTextColor(unselectedColor)
                textNormal.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_normal, 0, 0)
                textNormal.setTextColor(unselectedColor)
                textFast.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_selected_fast, 0, 0)
                textFast.setTextColor(selectedColor)
                textMax.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_max, 0, 0)
                textMax.setTextColor(unselectedColor)
            }
            FanSpeed.MAX -> {
                modeImage.setImageResource(if (mopInstalled) R.mipmap.activity_device_mop_mode_max else R.mipmap.activity_device_mop_mode_disabled_max)
                textNone.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_none, 0, 0)
                textNone.setTextColor(unselectedColor)
                textSlow.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_slow, 0, 0)
                textSlow.setTextColor(unselectedColor)
                textNormal.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_normal, 0, 0)
                textNormal.setTextColor(unselectedColor)
                textFast.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_unselected_fast, 0, 0)
                textFast.setTextColor(unselectedColor)
                textMax.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_device_mop_mode_selected_max, 0, 0)
                textMax.setTextColor(selectedColor)
            }
            else -> {}
        }

    }

    /**
     * Image and panel are mutually exclusive: one is VISIBLE and the other GONE, so the panel
     * takes the image's place in the layout.
     */
    fun setSettingVisibility(showSettings: Boolean) {
        modeImage.visibility = if (showSettings) View.GONE else View.VISIBLE
        settingsLayout.visibility = if (showSettings) View.VISIBLE else View.GONE
    }
}
