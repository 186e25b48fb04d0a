/*
 * Shows a panel where the user picks cleaning strength for a partition area, with one group of
 * fan-mode images and one group of mop-mode images. showMode makes the whole widget visible and
 * shows only the group that matches the requested PartitionAreaMode. Every image shares one click
 * handler, which maps the tapped view's id to a SweepFanMode or FanSpeed value and passes it to
 * the weakly held ActivityCallbackH delegate.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.map.ActivityCallbackH
import app.map.PartitionAreaMode
import app.ui.binding.SmartPartitionAreaConfigBinding
import app.mqtt.model.FanSpeed
import app.mqtt.model.SweepFanMode
import java.lang.ref.WeakReference

class VacuumSmartPartitionAreaConfigWidget : FrameLayout, View.OnClickListener {
    private val layoutFanMode: ConstraintLayout
    private val layoutMopMode: ConstraintLayout
    private val imageFanMode1: ImageView
    private val imageFanMode2: ImageView
    private val imageFanMode3: ImageView
    private val imageFanMode4: ImageView
    private val imageMopModeNone: ImageView
    private val imageMopModeSlow: ImageView
    private val imageMopModeNormal: ImageView
    private val imageMopModeFast: ImageView
    private val imageMopModeMax: ImageView

    /**
     * Weak, like the other device widgets. While this is null, or once its target has been
     * collected, every selection is dropped.
     */
    var delegate: WeakReference<ActivityCallbackH>? = null

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout.
     * Only this constructor accepts a null AttributeSet.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        val binding = SmartPartitionAreaConfigBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
        layoutFanMode = binding.layoutFanMode
        layoutMopMode = binding.layoutMopMode
        imageFanMode1 = binding.fanMode1Image
        imageFanMode2 = binding.fanMode2Image
        imageFanMode3 = binding.fanMode3Image
        imageFanMode4 = binding.fanMode4Image
        imageMopModeNone = binding.mopModeNoneImage
        imageMopModeSlow = binding.mopModeSlowImage
        imageMopModeNormal = binding.mopModeNormalImage
        imageMopModeFast = binding.mopModeFastImage
        imageMopModeMax = binding.mopModeMaxImage

        // All nine images use this widget as their listener, so onClick must tell them apart by
        // view id.
        imageFanMode1.setOnClickListener(this)
        imageFanMode2.setOnClickListener(this)
        imageFanMode3.setOnClickListener(this)
        imageFanMode4.setOnClickListener(this)
        imageMopModeNone.setOnClickListener(this)
        imageMopModeSlow.setOnClickListener(this)
        imageMopModeNormal.setOnClickListener(this)
        imageMopModeFast.setOnClickListener(this)
        imageMopModeMax.setOnClickListener(this)
    }

    /**
     * Sets the widget to VISIBLE for any mode. A mode other than FAN_MODE or MOP_MODE leaves both
     * groups as they were. Nothing in this class hides the widget again.
     */
    fun showMode(mode: PartitionAreaMode) {
        this.visibility = VISIBLE

        when (mode) {
            PartitionAreaMode.FAN_MODE -> {
                layoutFanMode.visibility = VISIBLE
                layoutMopMode.visibility = GONE
            }
            PartitionAreaMode.MOP_MODE -> {
                layoutFanMode.visibility = GONE
                layoutMopMode.visibility = VISIBLE
            }
            else -> {}
        }
    }

    override fun onClick(v: View?) {
        if (null == v) {
            return
        }

        // Matches on the layout's R.id values, not on the bound fields. If an id in the layout is
        // renamed, that tap falls into the else branch and is ignored.
        when (v.id) {
            R.id.image_fan_mode_1 -> {
                delegate?.get()?.onFanModeSelected(SweepFanMode.SILENCE)
            }
            R.id.image_fan_mode_2 -> {
                delegate?.get()?.onFanModeSelected(SweepFanMode.NORMAL)
            }
            R.id.image_fan_mode_3 -> {
                delegate?.get()?.onFanModeSelected(SweepFanMode.HIGH)
            }
            R.id.image_fan_mode_4 -> {
                delegate?.get()?.onFanModeSelected(SweepFanMode.FULL)
            }
            // Mop images report FanSpeed values through onMopModeSelected, while the fan images
            // above report SweepFanMode values, ordered 1 to 4 from SILENCE to FULL.
            R.id.image_mop_mode_none -> {
                delegate?.get()?.onMopModeSelected(FanSpeed.NONE)
            }
            R.id.image_mop_mode_slow -> {
                delegate?.get()?.onMopModeSelected(FanSpeed.SLOW)
            }
            R.id.image_mop_mode_normal -> {
                delegate?.get()?.onMopModeSelected(FanSpeed.NORMAL)
            }
            R.id.image_mop_mode_fast -> {
                delegate?.get()?.onMopModeSelected(FanSpeed.FAST)
            }
            R.id.image_mop_mode_max -> {
                delegate?.get()?.onMopModeSelected(FanSpeed.MAX)
            }
            else -> {
                // DO NOTHING
            }
        }
    }
}
