/*
 * Asks the user to switch on Bluetooth and location, and on a tap of its button checks both before
 * letting the host activity move on. The checks run in order, Bluetooth first, and stop at the
 * first one that fails, showing an alert. So at most one alert shows per tap, and
 * BluetoothGpsListener is notified only when both checks pass.
 */
package app.devicebind

import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import ai.taldabex.android.vacuum.R
import app.ui.AppHelper
import app.ui.binding.BluetoothGpsBinding
import java.lang.ref.WeakReference

class BluetoothGpsTipFragment : Fragment() , View.OnClickListener {
    private lateinit var listener: WeakReference<BluetoothGpsListener>
    private var openButton: Button? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = WeakReference(requireActivity() as BluetoothGpsListener)
        } catch (e: ClassCastException) {
            // A host that doesn't implement the listener fails here, wrapped as a
            // RuntimeException.
            throw RuntimeException(requireActivity().toString() + " must implement IOpenBluetoothAndGpsTipFragmentInteraction.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
        ): View {
        val binding = BluetoothGpsBinding.inflate(inflater, container, false)
        openButton = binding.nextButton
        openButton?.setOnClickListener(this)
        return binding.root
    }

    override fun onClick(v: View?) {
        // Ignores clicks from any other view, and any click after onDestroyView has cleared the
        // button.
        if (openButton == null || v != openButton) return

        val context = requireContext()
        val bluetoothManager = requireContext().getSystemService(Context.BLUETOOTH_SERVICE)
                as? BluetoothManager
        // A missing Bluetooth service, a device with no adapter and a disabled adapter all lead to
        // the same alert.
        if (bluetoothManager == null || bluetoothManager.adapter == null
            || bluetoothManager.adapter.isEnabled == false) {
            AppHelper.showAlert(context,
                R.string.activity_add_new_device_warning_open_bluetooth)
            return
        }
        val locatationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // Either provider is enough: location counts as on if GPS or network location is enabled.
        if (locatationManager == null || (locatationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false
                    && locatationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false)) {
            AppHelper.showAlert(context,
                R.string.activity_add_new_device_warning_open_gps)
            return
        }
        listener.get()?.onBluetoothGpsReady()
    }

    override fun onDestroyView() {
        openButton = null
        super.onDestroyView()
    }
}
