/*
 * Shows a device's voice settings by putting one of two fragments into fragment_container: a voice
 * selection list or a voice change view. onCreate binds the view model to the device id from the
 * intent. Each onStart reloads the voice list and picks the fragment from the device's current
 * state. The refresh and cancel callbacks swap between the same two fragments, and onDestroy
 * clears the view model's disposables.
 */
package com.dorrinia.android.robohome.views.settings.device_voice

import app.activity.BaseActivity
import ai.taldabex.android.vacuum.R
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.DeviceVoiceBinding
import com.dorrinia.android.robohome.views.controls.CenterToolbar
import app.mqtt.model.RobotStatus
import app.ui.voices.RefreshListener
import app.ui.voices.VoiceChangeFragment
import app.ui.voices.VoiceChangeViewModel
import app.ui.voices.VoiceChangingInteraction
import app.ui.voices.VoiceSelectFragment
import app.ui.widget.TitleBarAction
import app.ui.widget.TitleBarListener

class DeviceVoiceActivity : BaseActivity(), TitleBarListener, RefreshListener, VoiceChangingInteraction {

  private lateinit var toolbar: CenterToolbar
  private lateinit var viewModel: VoiceChangeViewModel

  /**
   * Swaps back to the selection list, whichever fragment is showing.
   */
  override fun onCancelConfirmed() {
    supportFragmentManager.beginTransaction()
        .replace(R.id.fragment_container, VoiceSelectFragment())
        .commit()
  }

  override fun onRefresh() {
    supportFragmentManager.beginTransaction()
        .replace(R.id.fragment_container, VoiceChangeFragment())
        .commit()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val bind = DeviceVoiceBinding.inflate(layoutInflater)
    setContentView(bind.root)
    toolbar = bind.toolbar

    viewModel = ViewModelProvider(this).get(VoiceChangeViewModel::class.java)

    // Without this extra, bindDevice is never called and deviceInfo is not assigned here.
    intent.getStringExtra("INTENT.INTENT_DEVICE_ID")?.run {
      viewModel.bindDevice(this)
      // Must come after bindDevice, because it reads the device reference that call sets up; a
      // missing reference gives null.
      viewModel.deviceInfo = viewModel.device?.get()?.getDevice()
    }
    toolbar.setDelegate(this)

  }

  override fun onDestroy() {
    viewModel.clearDisposables()
    super.onDestroy()
  }

  /**
   * This runs on every start, not only the first, so returning to the screen picks the fragment
   * again from the device's state at that moment.
   */
  override fun onStart() {
    super.onStart()
    viewModel.loadVoiceList()
    // Null when no device is bound or the subject has no value, and null falls into the else
    // branch, showing the selection list.
    val status = viewModel.device?.get()?.getStateSubject()?.value
    if (status == RobotStatus.SPEECH_UPDATING) {
      supportFragmentManager.beginTransaction()
          .replace(R.id.fragment_container, VoiceChangeFragment())
          .commit()
    } else {
      supportFragmentManager.beginTransaction()
          .replace(R.id.fragment_container, VoiceSelectFragment())
          .commit()
    }

  }

  override fun onTitleBarAction(element: TitleBarAction) {
    if (element == TitleBarAction.BACK) {
      finish()
    }
  }

}
