/*
 * Shows status icons for a vacuum's water box, do-not-disturb, kid mode and adaptive floor
 * detection, and hides the whole widget when none of them is active. Callers push changes through
 * updateState, which toggles each icon and keeps a matching bit in featureFlags. Both the widget's
 * own visibility and the message shown on a tap are derived from that bit set. A tap joins one
 * line per set bit and hands the text to the delegate.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import app.map.ActivityCallbackF
import app.mqtt.model.SilenceModeStatus
import app.ui.binding.VacuumFeatureStateBinding
import java.lang.ref.WeakReference

class VacuumFeatureStateWidget : FrameLayout {

  constructor(context: Context, attrs: AttributeSet) : this(
          context,
          attrs,
          0,
          0
  )

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
          super(context, attrs, defStyleAttr, defStyleRes) {
    val binding = VacuumFeatureStateBinding.inflate(LayoutInflater.from(context), this, true)
    waterMarkView = binding.imageWaterMark
    doNotDisturbView = binding.imageDoNotDisturb
    kidModeView = binding.imageKidMode
    adaptiveFloorView = binding.imageAdaptiveFloorDetection
    // Property initializers have already run at this point, so featureFlags is 0 and this all-null
    // call only hides the widget until real state arrives.
    updateState()
    binding.root.setOnClickListener {
      var warning = ""
      // Each set bit adds one localized line, with newlines between lines; for example flags 21
      // (1+4+16) gives the water box, do-not-disturb-on and adaptive floor lines in that order.
      if (featureFlags and 1 == 1) {
        warning += context.getString(R.string.activity_device_warning_mopping_mode_installed)
      }
      // Bit 4 is checked before bit 2, so the in-time message wins; updateState never leaves both
      // set, because every do-not-disturb case clears both first.
      if (featureFlags and 4 == 4) {
        if (warning.isNotEmpty()) {
          warning += "\n"
        }
        warning += context.getString(R.string.activity_device_warning_do_not_disturb_on)
      } else if (featureFlags and 2 == 2) {
        if (warning.isNotEmpty()) {
          warning += "\n"
        }
        warning += context.getString(R.string.activity_device_warning_do_not_disturb_not_in_time)
      }
      if (featureFlags and 8 == 8) {
        if (warning.isNotEmpty()) {
          warning += "\n"
        }
        warning += context.getString(R.string.activity_device_warning_kids_mod_on)
      }
      if (featureFlags and 16 == 16) {
        if (warning.isNotEmpty()) {
          warning += "\n"
        }
        warning += context.getString(R.string.activity_device_warning_adaptive_floor_detection_on)
      }
      // If no delegate is set or its referent has been collected, the tap is dropped; with no bits
      // set the delegate would receive an empty string.
      this.delegate?.get()?.showFeatureStateWarning(warning)
    }
  }

  private val waterMarkView: ImageView
  private val doNotDisturbView: ImageView
  private val kidModeView: ImageView
  private val adaptiveFloorView: ImageView

  // Bits: 1 water box, 2 do-not-disturb out of time, 4 do-not-disturb in time, 8 kid mode, 16 adaptive floor detection
  private var featureFlags = 0

  /**
   * Gates the water-mark argument of updateState; setting it true immediately marks the water box
   * present, while setting it false leaves the current icon and bit as they are.
   */
  var shouldShowWaterBox = false
    set(value) {
      field = value
      if (value) {
        updateState(true)
      }
    }

  /**
   * Held weakly so that this view does not keep the callback target alive.
   */
  var delegate: WeakReference<ActivityCallbackF>? = null

  /**
   * Recomputes only the widget's own visibility from the current bits, using the same rule that
   * updateState applies at its end.
   */
  fun updateVisibility() {
    visibility = if (featureFlags == 0) {
      GONE
    } else {
      VISIBLE
    }
  }


  /**
   * Each null argument leaves that feature as it was, so callers can update one feature at a time.
   */
  fun updateState(
          waterMark: Boolean? = null,
          doNotDisturb: SilenceModeStatus? = null,
          kidMode: Boolean? = null,
          adaptiveFloor: Boolean? = null
  ) {
    // The water-mark value is ignored unless shouldShowWaterBox is true; the 0x1e mask below
    // clears only bit 1.
    if (waterMark != null && shouldShowWaterBox) {
      if (waterMark) {
        waterMarkView.visibility = VISIBLE
        featureFlags = featureFlags or 1
      } else {
        waterMarkView.visibility = GONE
        featureFlags = featureFlags and 0x1e
      }
    }
    if (doNotDisturb != null) {
      doNotDisturb.let {
        when (it) {
          SilenceModeStatus.OFF -> {
            doNotDisturbView.visibility = GONE
            // 0x19 keeps bits 1, 8 and 16 and clears both do-not-disturb bits, so at most one of 2
            // or 4 is set after any case.
            featureFlags = (featureFlags and 0x19)
          }
          SilenceModeStatus.ON_BUT_OUT_OF_TIME -> {
            doNotDisturbView.visibility = VISIBLE
            doNotDisturbView.setImageResource(R.mipmap.activity_device_feature_state_do_not_disturb_out_of_time)
            featureFlags =
                    (featureFlags and 0x19) or 2
          }
          SilenceModeStatus.ON_AND_IN_TIME -> {
            doNotDisturbView.visibility = VISIBLE
            doNotDisturbView.setImageResource(R.mipmap.activity_device_feature_state_do_not_disturb)
            featureFlags =
                    (featureFlags and 0x19) or 4
          }
          else -> {
          }
        }
      }
    }
    if (kidMode != null) {
      if (kidMode) {
        kidModeView.visibility = VISIBLE
        featureFlags = featureFlags or 8
      } else {
        kidModeView.visibility = GONE
        // 0x17 clears only bit 8, and the 0xf mask below clears only bit 16, leaving every other
        // feature's bit as it was.
        featureFlags = featureFlags and 0x17
      }
    }
    if (adaptiveFloor != null) {
      if (adaptiveFloor) {
        adaptiveFloorView.visibility = VISIBLE
        featureFlags = featureFlags or 16
      } else {
        adaptiveFloorView.visibility = GONE
        featureFlags = featureFlags and 0xf
      }
    }
    visibility = if (featureFlags == 0) {
      GONE
    } else {
      VISIBLE
    }
  }
}
