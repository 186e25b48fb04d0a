/*
 * Shows the progress of a voice-pack change and then its result. In onAttach it takes the
 * activity-scoped VoiceChangeViewModel and sets itself as the view model's weak listener. It also
 * requires the host activity to implement VoiceChangingInteraction. Between onStart and onStop it
 * follows the device's voice-changing progress stream to fill the bar. onChangeResult fills the
 * bar and shows an alert whose confirmation is forwarded to the host. The bar exists only between
 * onCreateView and onDestroyView.
 */
package app.ui.voices

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.device3.ConfigStatus
import app.ui.AppHelper
import app.ui.binding.VoiceUpdatingBinding
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference

class VoiceChangeFragment : Fragment(), VoiceChangeListener {
    private var progressBar: ProgressBar? = null
    /**
     * Held weakly. Once the activity is gone, get() returns null and the alert's confirmation does
     * nothing.
     */
    private var interaction: WeakReference<VoiceChangingInteraction>? = null
    private val disposables = CompositeDisposable()
    private var viewModel: VoiceChangeViewModel? = null

    override fun onChangeResult(result: ConfigStatus) {
        // The bar update is posted to the main thread because the thread calling this method is
        // not fixed here.
        requireActivity().runOnUiThread {
            progressBar?.setProgress(100)
        }
        // The when expression must cover every ConfigStatus value, so a new status needs its own
        // message branch here.
        val strId = when (result) {
            ConfigStatus.FINISHED -> R.string.activity_device_voice_warning_change_finished
            ConfigStatus.FAILED -> R.string.activity_device_voice_warning_change_failed
            ConfigStatus.TIMEOUT -> R.string.activity_device_voice_warning_change_timeout
        }

        AppHelper.showAlert(
            requireContext(),
            strId,
            listener = { _, _ ->
                interaction?.get()?.onCancelConfirmed()
            })
    }

    override fun onStart() {
        super.onStart()
        // The rate is a fraction scaled to percent: 0.42 becomes 42. Errors are ignored and leave
        // the bar at its last value. With no bound device or state, nothing is subscribed.
        viewModel?.device?.get()?.getDeviceState()?.deviceVoiceChangingProcess
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(
                onError = { },
                onNext = { rate ->
                    progressBar?.setProgress((rate * 100).toInt())
                })
            ?.apply {
                // These subscriptions are cleared in onStop and disposed in onDestroy.
                disposables.add(this)
            }
    }

    override fun onStop() {
        // clear() disposes the current subscriptions but keeps the composite usable, so the next
        // onStart can add to it again.
        disposables.clear()
        super.onStop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let { activity ->
            viewModel = ViewModelProvider(activity).get(VoiceChangeViewModel::class.java)
            viewModel?.listener = WeakReference(this@VoiceChangeFragment)
        }

        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            interaction = WeakReference(requireActivity() as VoiceChangingInteraction)
        } catch (e: ClassCastException) {
            throw ClassCastException(
                requireActivity().toString()
                        + " must implement IVoiceChangingFragmentInteraction"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = VoiceUpdatingBinding.inflate(inflater, container, false)
        progressBar = binding.progressVoice
        return binding.root
    }

    override fun onDestroy() {
        // After dispose(), anything later added to this composite is disposed at once.
        disposables.dispose()
        disposables.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Dropping the reference keeps progress callbacks that arrive after the view is destroyed
        // away from the dead view.
        progressBar = null
        super.onDestroyView()
    }
}
