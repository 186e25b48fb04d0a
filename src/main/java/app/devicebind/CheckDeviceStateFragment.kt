/*
 * Shows the device-state check step of the bind flow and reports the user's choice to the host
 * activity. The next button calls onNext and the LED-not-flashing text calls onBack. The host is
 * looked up in onAttach and kept only through a weak reference, so both clicks do nothing once it
 * is gone.
 */
package app.devicebind

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.CheckDeviceStateBinding
import java.lang.ref.WeakReference

class CheckDeviceStateFragment : Fragment() {

    private lateinit var viewModel: DeviceBindPresenter

    private var listenerRef: WeakReference<CheckDeviceStateFragmentListener>? = null

    /**
     * Attaching to an activity that does not implement CheckDeviceStateFragmentListener fails at
     * once with a ClassCastException that names that activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listenerRef = WeakReference(requireActivity() as CheckDeviceStateFragmentListener)
        } catch (e: ClassCastException) {
            throw ClassCastException(
                requireActivity().toString() + " must implement ICheckDeviceStateFragmentListener"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity-scoped, so this is the same DeviceBindPresenter as in the other bind-flow fragments.
        viewModel = ViewModelProvider(requireActivity())[DeviceBindPresenter::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentCheckDeviceBinding = CheckDeviceStateBinding.inflate(inflater, container, false)

        fragmentCheckDeviceBinding.buttonNext.setOnClickListener(::onNextClick)
        fragmentCheckDeviceBinding.textLedNotFlashing.setOnClickListener(::onBackClick)

        return fragmentCheckDeviceBinding.root
    }

    private fun onBackClick(view: View) {
        // listenerRef is null only before onAttach, and a cleared reference also makes the click a
        // no-op.
        listenerRef?.let { listenerRef ->
            listenerRef.get()?.onBack()
        }
    }

    private fun onNextClick(view: View) {
        listenerRef?.let { listenerRef ->
            listenerRef.get()?.onNext()
        }
    }
}
