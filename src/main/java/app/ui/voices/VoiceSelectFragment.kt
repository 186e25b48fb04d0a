/*
 * Screen for picking the robot's voice and setting its volume, backed by a VoiceChangeViewModel
 * shared through the host activity. While the fragment is resumed, it follows the view model's
 * voices stream into VoiceAdapter, and that subscription is dropped on pause. Volume requests
 * outlive a pause and are disposed only in onDestroy. A volume change passes a gate:
 * onStartTrackingTouch checks firmware and device state and arms pendingVolumeChange, and
 * onStopTrackingTouch sends the value only if the flag is still armed. A tapped voice comes back
 * through onName, which runs its checks and a confirm dialog before calling changeVoice and asking
 * the activity to refresh.
 */
package app.ui.voices

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import logging.Logger
import app.mqtt.model.RobotStatus
import app.settings.account.DividerItemDecoration
import app.ui.AppHelper
import app.ui.binding.DeviceVoiceChoiceBinding
import app.ui.widget.LoadingDialog
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference

class VoiceSelectFragment : Fragment(), SeekBar.OnSeekBarChangeListener, VoiceChangeListener, NameCallback {
    private var recyclerView: RecyclerView? = null
    private lateinit var listener: WeakReference<RefreshListener>
    private var seekBar: SeekBar? = null
    private var loadingView: TextView? = null
    /**
     * Holds volume-setting calls until onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds the voices subscription and is cleared in onPause, so each onResume starts one fresh
     * subscription instead of stacking them.
     */
    private val resumeDisposables = CompositeDisposable()
    private var progressDialog: LoadingDialog? = null

    private var adapter: VoiceAdapter? = null
    private var viewModel: VoiceChangeViewModel? = null
    /**
     * Set only when onStartTrackingTouch lets a drag through. onStopTrackingTouch consumes it, and
     * any programmatic progress change clears it.
     */
    private var pendingVolumeChange = false

    override fun onResume() {
        super.onResume()
        // The list stays hidden behind the empty-state text until the voices stream delivers a
        // non-empty list.
        loadingView?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        adapter?.setSelectedVoiceId(viewModel?.getDeviceId())
        // Seeds the slider with the device's stored volume before any drag.
        viewModel?.device?.get()?.getDeviceState()?.let {
            seekBar?.progress = it.voiceVolume
        }
        // An empty list shows only the no-voice text, and an error also leaves that text visible.
        viewModel?.voicesSubject
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(
                onError = {
                    Logger.d(it)
                    loadingView?.visibility = View.VISIBLE
                },
                onNext = {
                    loadingView?.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                    recyclerView?.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                    adapter?.setVoices(it)
                })
            ?.let {
                resumeDisposables.add(it)
            }
    }

    override fun onPause() {
        resumeDisposables.clear()
        super.onPause()
    }

    override fun onVolumeChanged(progress: Int) {
        // This is a programmatic change, so if the value differs, onProgressChanged also clears
        // pendingVolumeChange.
        seekBar?.progress = progress
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            // The view model is scoped to the activity, so it is shared with that activity; it
            // keeps only a weak reference back to this fragment.
            viewModel = ViewModelProvider(it)
                .get(VoiceChangeViewModel::class.java)
            viewModel?.listener = WeakReference(this)
        }

        // A host that is not a RefreshListener fails at attach time with a rethrown
        // ClassCastException.
        try {
            listener = WeakReference(requireActivity() as RefreshListener)
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement IVoiceSelectFragment.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DeviceVoiceChoiceBinding.inflate(inflater, container, false)
        recyclerView = binding.recyclerVoice
        seekBar = binding.seekBarVolume
        loadingView = binding.textNoVoice

        seekBar?.setOnSeekBarChangeListener(this)

        // The adapter holds this fragment weakly as its NameCallback.
        adapter = VoiceAdapter(WeakReference(this))
        recyclerView?.apply {
            adapter = this@VoiceSelectFragment.adapter
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration())
        }
        return binding.root
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only programmatic changes, such as resets to the device volume, disarm the pending
        // change; user drags leave the flag as onStartTrackingTouch set it.
        if (!fromUser) {
            pendingVolumeChange = false
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        val viewModel = this.viewModel
        // When there is no view model, or isFirmwareOutdated returns false, the drag is refused.
        // The alert text depends on whether the device is owned, and the slider snaps back to the
        // stored volume.
        if (viewModel == null || !viewModel.isFirmwareOutdated()) {
            val device = viewModel?.device?.get()
            val message = if (device != null && !device.isOwner()) {
                R.string.warning_firmware_update_user
            } else {
                R.string.warning_firmware_update_owner
            }
            AppHelper.showAlert(requireContext(), message)
            this.viewModel?.device?.get()?.getDeviceState()?.let { self ->
                this.seekBar?.progress = self.voiceVolume
            }
            return
        }
        if (!viewModel.isDeviceReady()) {
            // stop voice volume change.
            val message = when (viewModel.device?.get()?.getStateSubject()?.value) {
                RobotStatus.FIRMWARE_UPDATING -> R.string.activity_device_warning_firmware_updating_forbid_operating
                RobotStatus.SPEECH_UPDATING -> R.string.activity_device_warning_voice_updating_forbid_operating
                else -> R.string.warning_internal_error
            }
            AppHelper.showAlert(requireContext(), message)
            this.viewModel?.device?.get()?.getDeviceState()?.let { self ->
                this.seekBar?.progress = self.voiceVolume
            }
            return
        }
        pendingVolumeChange = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val progress = this.seekBar?.progress
        // A drag that was refused at its start ends here without sending anything.
        if (!pendingVolumeChange)
            return
        pendingVolumeChange = false
        progress?: return

        // Any earlier loading dialog is dismissed before a new one replaces the field.
        progressDialog?.dismiss()
        progressDialog = LoadingDialog.Builder(requireContext()).build()
        val dialog = progressDialog!!

        // setVolume yields a single Boolean. Both false and an error show the failure alert and
        // reset the slider to the stored volume, while true calls stopVolume.
        viewModel?.setVolume(progress)?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(
                onError = {
                    dialog.dismiss()
                    AppHelper.showAlert(requireContext(),
                        R.string.activity_device_voice_warning_volume_setting_failed
                    )
                    viewModel?.device?.get()?.getDeviceState()?.let { self ->
                        this@VoiceSelectFragment.seekBar?.progress = self.voiceVolume
                    }
                },
                onSuccess = {
                    dialog.dismiss()
                    if (!it) {
                        AppHelper.showAlert(requireContext(),
                            R.string.activity_device_voice_warning_volume_setting_failed
                        )
                        viewModel?.device?.get()?.getDeviceState()?.let { self ->
                            this.seekBar?.progress = self.voiceVolume
                        }
                    } else {
                        viewModel?.stopVolume()
                    }
                }
            )?.let {
                disposables.add(it)
            }
    }

    override fun onDestroy() {
        // Disposing ends any volume call still in flight, so its callbacks cannot reach the
        // fragment after destruction.
        disposables.dispose()
        disposables.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Views belong to the view lifecycle and are released here, while the adapter and view
        // model stay for the fragment's lifetime; the ?. calls on views cover callbacks arriving
        // after this point.
        recyclerView = null
        seekBar = null
        loadingView = null
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }

    override fun onName(voiceId: String) {
        // The checks run in order and each one ends with an alert: trial device, missing view
        // model, isServerVersionOutdated returning false, then canChangeVoice.
        if (viewModel?.deviceInfo?.isTrial == true) {
            AppHelper.showAlert(
                requireContext(), R.string.activity_random_try_warning_no_operate_permission
            )
            return
        }
        val viewModel = this.viewModel
        if (viewModel == null) {
            AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
            return
        }
        if (!viewModel.isServerVersionOutdated()) {
            val mode = viewModel.device?.get()
            val message = if (mode != null && !mode.isOwner()) {
                R.string.warning_firmware_update_user
            } else {
                R.string.warning_firmware_update_owner
            }
            AppHelper.showAlert(requireContext(), message)
            return
        }
        if (!viewModel.canChangeVoice()) {
            val batteryLevel = viewModel.device?.get()?.deviceState?.battery?.value
            // Example: a battery value of 30 or less gets the low-battery text, while 31 or an
            // unknown level gets the not-idle text.
            if (batteryLevel != null && batteryLevel <= 30) {
                AppHelper.showAlert(requireContext(), R.string.activity_device_voice_warning_battery_low)
            } else {
                AppHelper.showAlert(requireContext(), R.string.activity_device_voice_warning_device_not_idle)
            }
            return
        }

        // Nothing changes until the user confirms; cancelling runs the empty onDialogCancel.
        AppHelper.showOkDialog(
            requireContext(),
            R.string.activity_device_voice_warning_battery,
            { _, _ -> confirmVoiceChange(viewModel, voiceId, this) },
            { _, _ -> onDialogCancel() }
        )
    }

    companion object {
        /**
         * Starts the voice change, then asks the host activity to refresh through its weak
         * RefreshListener. If the host is gone, only the refresh is skipped.
         */
        private fun confirmVoiceChange(viewModel: VoiceChangeViewModel, voiceId: String, fragment: VoiceSelectFragment) {
            viewModel.changeVoice(voiceId)
            fragment.listener.get()?.onRefresh()
        }

        private fun onDialogCancel() {}
    }
}
