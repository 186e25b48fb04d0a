/*
 * Shows a reset-Bluetooth instruction screen and passes a tap on its button to the host through
 * ResetBluetoothListener. The host is cast at attach time and fails there with a named message if
 * it doesn't implement the listener. It is kept weakly, so a tap after the host is released does
 * nothing.
 */
package app.devicebind

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.AddDeviceResetBluetoothBinding
import java.lang.ref.WeakReference

class ResetBluetoothFragment : Fragment() {
    private var listener: WeakReference<ResetBluetoothListener>? = null
    private lateinit var viewModel: DeviceBindPresenter

    private fun onButtonClicked(view: View) {
        listener?.get()?.onResetBluetoothClicked()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = WeakReference(requireActivity() as ResetBluetoothListener)
        } catch (e: ClassCastException) {
            throw ClassCastException("${requireActivity()} must implement IResetBluetoothFragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity-scoped, so this is the same presenter instance the flow's other fragments get.
        viewModel = ViewModelProvider(requireActivity()).get(DeviceBindPresenter::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
        ): View {
        val binding = AddDeviceResetBluetoothBinding.inflate(inflater, container, false)
        binding.buttonNext.setOnClickListener {
            onButtonClicked(it)
        }
        return binding.root
    }
}
